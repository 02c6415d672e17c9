/*
 * A record with no fields for an email edit. Logging casts the collector to
 * CsatFeedbackFormUsagesCollector, whose overload sends emailEditedEvent; any other collector type
 * throws ClassCastException.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vscai.feedback.csat:emailEdited")
class EmailEditedData : GeneratedCollectorData() {
    override fun logByCollector(collector: LspFrontendCounterUsagesCollector) {
        (collector as CsatFeedbackFormUsagesCollector).log(this)
    }
}
