/*
 * Declares a serializable, field-less event for a marketplace agreement click, which logs itself
 * by passing itself to the CSAT feedback collector.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vscai.feedback.csat:marketplaceAgreementClicked")
class MarketplaceAgreementClickedData: GeneratedCollectorData() {
  /**
   * The cast throws ClassCastException unless the given collector is a
   * CsatFeedbackFormUsagesCollector.
   */
  override fun logByCollector(collector: LspFrontendCounterUsagesCollector) = (collector as CsatFeedbackFormUsagesCollector).log(this)
}
