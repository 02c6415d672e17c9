/*
 * A field-less event, identified only by its serial name, that passes itself to the CSAT feedback
 * collector for logging.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vscai.feedback.csat:scheduleInterviewClicked")
class ScheduleInterviewClickedData : GeneratedCollectorData() {
  /**
   * Throws ClassCastException for any other collector type.
   */
  override fun logByCollector(collector: LspFrontendCounterUsagesCollector) {
    (collector as CsatFeedbackFormUsagesCollector).log(this)
  }
}
