/*
 * Lazily created Spring component that turns a tool-call record into one event of its descriptor
 * and reports it under that descriptor's group.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.fus.reporting.lion3.FeatureUsageLogger
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.LLMToolsUsagesCollectorDescriptor
import org.springframework.context.annotation.Lazy
import org.springframework.stereotype.Component

@Lazy
@Component
class LLMToolsUsagesCollector(
    private val featureUsageLogger: FeatureUsageLogger?,
) : LspFrontendCounterUsagesCollector() {
    fun log(data: LlmToolCalledData) {
        // With no logger injected the call is skipped; otherwise each !! throws
        // NullPointerException if that field was never set.
        featureUsageLogger?.log(
            LLMToolsUsagesCollectorDescriptor.llmToolCalledEvent,
            data.chatMode!!,
            data.toolName!!,
            data.success!!
        )
    }

    override val group: EventLogGroup get() {
        return LLMToolsUsagesCollectorDescriptor.GROUP
    }
}
