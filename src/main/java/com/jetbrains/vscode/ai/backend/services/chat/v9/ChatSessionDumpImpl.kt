/*
 * Holds one chat request's prompt, profile, chat and config, and renders them as plain text for a
 * session dump.
 */
package com.jetbrains.vscode.ai.backend.services.chat.v9

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.parameters.LLMConfig
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID

import com.jetbrains.vscode.ai.backend.services.chat.ChatSessionDump

internal data class ChatSessionDumpImpl(
    val prompt: LLMPromptID,
    val profile: LLMProfileID,
    val chat: LLMChat,
    val config: LLMConfig
) : ChatSessionDump {
    override val content: String
        get() {
            // The parameters come first, then the chat messages separated by rule lines; trimStart
            // removes only the leading newline.
            return """
Chat prompt: $prompt
LLM profile: $profile
LLM parameters:
$config
**********************************************
********** Chat history starts here **********
**********************************************
${chat.messages.joinToString("\n==============================================\n")}
""".trimStart()
        }
}
