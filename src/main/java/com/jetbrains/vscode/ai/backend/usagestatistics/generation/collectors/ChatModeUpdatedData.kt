/*
 * Holds the fields of a chat-mode change event, deserialized under a fixed serial name, and passes
 * itself to the chat collector for logging.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.ChatMode
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Data class for the 'chatModeUpdated' event of group 'chat'
 */
@Serializable
@SerialName("vscai.chat:chatModeUpdated")
class ChatModeUpdatedData: GeneratedCollectorData() {
    /**
     * All three fields start null and are forwarded unchanged, so absent values reach the
     * descriptor as null.
     */
    var newChatMode: ChatMode? = null
    var oldChatMode: ChatMode? = null
    var changeForcedByLlm: Boolean? = null

    /**
     * The collector must be a ChatUsagesCollector, or the cast throws ClassCastException.
     */
    override fun logByCollector(collector: LspFrontendCounterUsagesCollector) {
        (collector as ChatUsagesCollector).log(this)
    }
}
