/*
 * Passes browser-open requests from the activation UI to the VSCode environment proxy and waits
 * for the proxy to finish.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation

import com.intellij.ml.llm.activation.presentation.platformDep.AiaBrowserLauncher
import com.jetbrains.vscode.ai.backend.services.vscode.VsCodeEnvProxy
import kotlinx.coroutines.runBlocking
import org.springframework.context.annotation.Lazy
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

/**
 * Opens the given URL externally through the VSCode environment proxy.
 */
@Profile("real")
@Component
@Lazy
class AiaBrowserLauncherImpl(
  @Lazy private val vsCodeEnvProxy: VsCodeEnvProxy,
) : AiaBrowserLauncher {
  /**
   * runBlocking runs openExternal in a coroutine and holds the calling thread until it completes,
   * so open returns synchronously.
   */
  override fun open(url: String) = runBlocking { vsCodeEnvProxy.openExternal(url) }
}
