/*
 * A completion handler for documentation flows that emits one trailing newline, whatever the cause
 * argument holds.
 */
package com.jetbrains.vscode.ai.backend.services.code

import kotlinx.coroutines.flow.FlowCollector

internal class DocumentationCompletionLambda : suspend (FlowCollector<String>, Throwable?) -> Unit {
  override suspend fun invoke(collector: FlowCollector<String>, cause: Throwable?) {
    collector.emit("\n")
  }
}
