/*
 * Fieldless event record, named for polymorphic serialization, that routes itself to the CSAT
 * feedback form collector to be logged.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vscai.feedback.csat:shareContactClicked")
class ShareContactClickedData : GeneratedCollectorData() {
    override fun logByCollector(collector: LspFrontendCounterUsagesCollector) {
        // Throws ClassCastException if given any other collector type.
        return (collector as CsatFeedbackFormUsagesCollector).log(this)
    }
}
