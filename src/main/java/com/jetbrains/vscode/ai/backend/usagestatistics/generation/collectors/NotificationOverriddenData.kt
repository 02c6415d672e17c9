/*
 * Marks a notification-overridden event with no payload; the serial name alone identifies it when
 * decoded.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vscai.feedback.csat:notificationOverridden")
class NotificationOverriddenData : GeneratedCollectorData() {

    /**
     * Any collector other than CsatFeedbackFormUsagesCollector fails this cast with
     * ClassCastException.
     */
    override fun logByCollector(collector: LspFrontendCounterUsagesCollector) = (collector as CsatFeedbackFormUsagesCollector).log(this)
}
