package com.jetbrains.vscode.ai.backend.services.chat

import ai.grazie.model.llm.chat.v5.LLMChat
import java.util.UUID

private class ChatHandlerImplStartGenerateAndSetTitle12(
  private val handler: ChatHandlerImpl,
  private val chatId: UUID,
  private val llmChat: LLMChat,
) {
  /**
   * Runs title generation for one given chat. An IllegalStateException is rethrown as the same
   * instance, so callers see the original.
   */
  suspend fun run() {
    try {
      handler.generateAndSetTitle(chatId = chatId, llmChat = llmChat)
    }
    catch (exception: IllegalStateException) {
      throw rethrowState(exception)
    }
  }

  private fun rethrowState(exception: IllegalStateException): IllegalStateException = exception
}
