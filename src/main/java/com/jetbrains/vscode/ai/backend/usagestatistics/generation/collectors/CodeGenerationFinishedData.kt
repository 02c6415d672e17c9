/*
 * Carries one finished code generation event, registered for serialization under its own serial
 * name, and passes itself to the action events collector, which logs its source and action.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.CodeGenerationSessionAction
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.CodeGenerationSessionSource
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vscai.action.events:codeGenerationFinished")
class CodeGenerationFinishedData : GeneratedCollectorData() {
  /**
   * Both fields stay null unless the decoded input or a caller sets them.
   */
  var source: CodeGenerationSessionSource? = null
  var action: CodeGenerationSessionAction? = null

  /**
   * The cast throws ClassCastException if the collector passed in is not an ActionEventsCollector.
   */
  override fun logByCollector(collector: LspFrontendCounterUsagesCollector) {
    (collector as ActionEventsCollector).log(this)
  }
}
