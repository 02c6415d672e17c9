/*
 * Declares the chat contract: chat takes a prompt id, profile, message list and LLM config and
 * returns a flow of stream data or null. Implementations that do not override the session dump
 * return null.
 */
package com.jetbrains.vscode.ai.backend.services.chat

import ai.grazie.code.lsp.server.services.TasksChatMessage
import ai.grazie.code.lsp.server.services.chat.ChatLLMProfile
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.prompt.LLMPromptID
import kotlinx.coroutines.flow.Flow

interface ChatLlmApiClient {
    suspend fun chat(
        prompt: LLMPromptID,
        profile: ChatLLMProfile,
        messages: List<TasksChatMessage>,
        llmConfig: VsCodeLLMConfig,
    ): Flow<LLMStreamData>?

    fun dumpLatestChatSession(): ChatSessionDump? = null
}
