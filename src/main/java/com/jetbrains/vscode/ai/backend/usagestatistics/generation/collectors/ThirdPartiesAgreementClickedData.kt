/*
 * Holds a third-parties agreement click event, which is tied to its serial name and carries no
 * fields, and sends it to the CSAT feedback collector.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vscai.feedback.csat:thirdPartiesAgreementClicked")
class ThirdPartiesAgreementClickedData : GeneratedCollectorData() {
  /**
   * The cast throws ClassCastException unless the collector is a CsatFeedbackFormUsagesCollector.
   */
  override fun logByCollector(collector: LspFrontendCounterUsagesCollector) {
    (collector as CsatFeedbackFormUsagesCollector).log(this)
  }
}
