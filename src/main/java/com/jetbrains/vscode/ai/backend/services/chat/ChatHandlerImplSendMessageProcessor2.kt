package com.jetbrains.vscode.ai.backend.services.chat

import ai.grazie.model.llm.chat.v5.LLMChat
import java.util.UUID

/**
 * Adapts a (chat id, chat) callback to startGenerateAndSetTitle.
 */
private class ChatHandlerImplSendMessageProcessor2(private val receiver: ChatHandlerImpl) : Function2<UUID, LLMChat, Unit> {
  override fun invoke(p1: UUID, p2: LLMChat) {
    receiver.startGenerateAndSetTitle(chatId = p1, llmChat = p2)
  }
}
