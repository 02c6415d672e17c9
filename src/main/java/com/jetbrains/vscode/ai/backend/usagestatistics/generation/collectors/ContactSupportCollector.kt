/*
 * Spring-managed collector that reports ContactClickedData events to the feature-usage logger
 * under the ContactSupportCollectorDescriptor group; ContactClickedData.logByCollector routes
 * here.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.fus.reporting.lion3.FeatureUsageLogger
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.ContactSupportCollectorDescriptor
import org.springframework.context.annotation.Lazy
import org.springframework.stereotype.Component

@Lazy
@Component
class ContactSupportCollector(private val featureUsageLogger: FeatureUsageLogger?) :
    LspFrontendCounterUsagesCollector() {
    override val group: EventLogGroup get() = ContactSupportCollectorDescriptor.GROUP

    fun log(data: ContactClickedData) {
        // With a null logger the safe call skips argument evaluation, so nothing is logged and no
        // !! throws; otherwise an unset field throws NullPointerException.
        featureUsageLogger?.log(
            ContactSupportCollectorDescriptor.contactClickedEvent,
            data.callSite!!,
            data.result!!,
            data.withLogs!!
        )
    }
}
