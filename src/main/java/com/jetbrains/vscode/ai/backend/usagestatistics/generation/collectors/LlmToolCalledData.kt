/*
 * Serializable record of one LLM tool call, selected by its serial name when decoding polymorphic
 * collector data.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.ChatMode
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vscai.chat.tools:llmToolCalled")
class LlmToolCalledData : GeneratedCollectorData() {
    /**
     * All three fields start null and must be set before logging, since the collector asserts them
     * non-null.
     */
    var chatMode: ChatMode? = null
    var toolName: String? = null
    var success: Boolean? = null

    override fun logByCollector(collector: LspFrontendCounterUsagesCollector) {
        (collector as LLMToolsUsagesCollector).log(this)
    }
}
