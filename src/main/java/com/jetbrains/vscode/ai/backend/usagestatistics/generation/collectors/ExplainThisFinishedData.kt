/*
 * Defines a usage event with no fields of its own, serialized under its SerialName and logged
 * through ActionEventsCollector.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("vscai.action.events:explainThisFinished")
@Serializable
class ExplainThisFinishedData : GeneratedCollectorData() {
  /**
   * The cast throws ClassCastException for any other collector type.
   */
  override fun logByCollector(collector: LspFrontendCounterUsagesCollector) {
    (collector as ActionEventsCollector).log(this)
  }
}
