/*
 * Defines a feedback-form submission event whose three optional fields are serialized with it and
 * logged through CsatFeedbackFormUsagesCollector.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("vscai.feedback.csat:feedbackSent")
@Serializable
class FeedbackSentData : GeneratedCollectorData() {
  /**
   * Defaults to null, and nothing here limits its range.
   */
  var score: Int? = null

  var withEmail: Boolean? = null

  var withDetails: Boolean? = null

  override fun logByCollector(collector: LspFrontendCounterUsagesCollector) {
    (collector as CsatFeedbackFormUsagesCollector).log(this)
  }
}
