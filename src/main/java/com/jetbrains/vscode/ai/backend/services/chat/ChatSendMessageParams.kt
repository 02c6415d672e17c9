/*
 * Holds one chat message request. Only message and the nullable chatId must be given; the rest
 * default to empty lists, no model id, Chat mode, a default agent configuration and false flags.
 */
package com.jetbrains.vscode.ai.backend.services.chat

data class ChatSendMessageParams(
    val message: String,
    val chatId: String?,
    val contextAttachments: List<ChatFileContextAttachment> = emptyList(),
    val additionalSystemMessages: List<String> = emptyList(),
    val modelId: String? = null,
    val chatMode: ChatMode = ChatMode.Chat,
    val collectProjectContext: Boolean = false,
    val collectExplorationResults: Boolean = false,
    val agentConfiguration: AgentConfigurationParams = AgentConfigurationParams(),
    val braveMode: Boolean = false
)
