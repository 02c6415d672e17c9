/*
 * Spring chat client, active only under the mock profile, that calls no real model and returns the
 * stream produced by the chat mock configuration for the converted message history.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.chat.response

import ai.grazie.code.lsp.server.services.TasksChatMessage
import ai.grazie.code.lsp.server.services.chat.ChatLLMProfile
import ai.grazie.code.lsp.server.services.chat.toLLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.prompt.LLMPromptID
import com.jetbrains.vscode.ai.backend.services.chat.ChatLlmApiClient
import com.jetbrains.vscode.ai.backend.services.chat.VsCodeLLMConfig
import kotlinx.coroutines.flow.Flow
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Component
@Profile("mock")
class MockedChatLlmApiClient(
  private val chatMockConfiguration: ChatResponseMockConfiguration,
) : ChatLlmApiClient {

  override suspend fun chat(
    prompt: LLMPromptID,
    profile: ChatLLMProfile,
    messages: List<TasksChatMessage>,
    llmConfig: VsCodeLLMConfig,
  ): Flow<LLMStreamData> {
    // The prompt id, profile and LLM config are ignored here, so only the message list, converted
    // to an LLM chat, decides which mocked stream comes back.
    return chatMockConfiguration.chat(messages.toLLMChat())
  }
}
