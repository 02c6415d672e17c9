package com.jetbrains.vscode.ai.backend.services.chat

import ai.grazie.code.lsp.server.services.TasksChatSystemMessage
import java.util.UUID

private class ChatHandlerImplSendMessageProcessor3(private val receiver: ChatHandlerImpl) : suspend (String, Boolean, Boolean, UUID, UUID) -> List<TasksChatSystemMessage> {
  /**
   * Argument order is requestId, isChat, skipEditorContents, chatId, parentRequestId; both
   * booleans and both UUIDs are easy to swap.
   */
  override suspend fun invoke(p1: String, p2: Boolean, p3: Boolean, p4: UUID, p5: UUID): List<TasksChatSystemMessage> = receiver.collectContextViaAgents(requestId = p1, isChat = p2, skipEditorContents = p3, chatId = p4, parentRequestId = p5)
}
