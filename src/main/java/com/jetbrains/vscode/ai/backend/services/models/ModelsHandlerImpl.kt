/*
 * Spring component answering "models/chat" by running the reader on a background coroutine scope,
 * which is cancelled when the bean is destroyed.
 */
package com.jetbrains.vscode.ai.backend.services.models

import jakarta.annotation.PreDestroy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.future.future
import org.springframework.stereotype.Component
import java.util.concurrent.CompletableFuture

@Component
class ModelsHandlerImpl(
  private val reader: ChatModelSelectorConfigReader,
) : ModelsHandler {

  /**
   * A supervisor job keeps one failed read from cancelling the scope for later requests.
   */
  private val job = SupervisorJob()
  private val scope = CoroutineScope(Dispatchers.Default + job)

  @PreDestroy
  fun shutdown() {
    job.cancel()
  }

  /**
   * An exception from read completes the returned future exceptionally.
   */
  override fun chat(): CompletableFuture<SelectorConfig?> =
    scope.future { reader.read() }
}
