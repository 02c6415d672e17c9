package com.jetbrains.vscode.ai.backend.services.chat

/**
 * Result of sending a chat message.
 */
data class StreamingResponseWithChatId(
  val uuid: String,
  val chatId: String,
)
