/*
 * Provides one shared coroutine scope on the default dispatcher, cancelled through its job when
 * the container destroys the bean.
 */
package com.jetbrains.vscode.ai.backend.configuration

import com.intellij.ml.llm.activation.platform.info
import jakarta.annotation.PreDestroy
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class AppScope(): CoroutineScope {
  /**
   * Supervisor job: a failing child coroutine does not cancel its siblings.
   */
  private val job: CompletableJob = SupervisorJob()
  override val coroutineContext: CoroutineContext = Dispatchers.Default + job + CoroutineName("app-scope")

  @PreDestroy
  fun shutdown() {
    LOG.info("Shutting down coroutine scope...")
    job.cancel()
  }
}
