/*
 * Marks a notification-shown event with no fields, identified only by its serial name.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vscai.feedback.csat:notificationShown")
class NotificationShownData : GeneratedCollectorData() {

    /**
     * The cast picks the log overload for this type; any other collector throws
     * ClassCastException.
     */
    override fun logByCollector(collector: LspFrontendCounterUsagesCollector) = (collector as CsatFeedbackFormUsagesCollector).log(this)
}
