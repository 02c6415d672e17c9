/*
 * Abstracts a chat backend bound to one ChatApiVersion that streams LLM output for a prompt.
 */
package com.jetbrains.vscode.ai.backend.services.chat

import ai.grazie.code.lsp.server.services.TasksChatMessage
import ai.grazie.code.lsp.server.services.chat.ChatLLMProfile
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.prompt.LLMPromptID
import kotlinx.coroutines.flow.Flow

interface VersionedChatApiClient {
  val version: ChatApiVersion

  /**
   * May return null instead of a flow; dumpLatestChatSession yields null unless an implementation
   * overrides it.
   */
  suspend fun chat(
    prompt: LLMPromptID,
    profile: ChatLLMProfile,
    messages: List<TasksChatMessage>,
    llmConfig: VsCodeLLMConfig,
  ): Flow<LLMStreamData>?

  fun dumpLatestChatSession(): ChatSessionDump? = null
}
