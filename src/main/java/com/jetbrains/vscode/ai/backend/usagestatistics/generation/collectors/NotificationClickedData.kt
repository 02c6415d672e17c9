/*
 * Carries one CSAT notification-click event, decoded by kotlinx.serialization under its serial
 * name, which hands itself to the matching log overload of the CSAT collector.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.NotificationResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vscai.feedback.csat:notificationClicked")
class NotificationClickedData : GeneratedCollectorData() {

    /**
     * The null default makes this field optional in the input, so a click with no response decodes
     * as null.
     */
    var response: NotificationResponse? = null

    override fun logByCollector(collector: LspFrontendCounterUsagesCollector) = (collector as CsatFeedbackFormUsagesCollector).log(this)
}
