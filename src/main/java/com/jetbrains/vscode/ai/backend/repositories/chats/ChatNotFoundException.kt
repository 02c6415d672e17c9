/*
 * Unchecked exception whose default message names the chat id that was not found.
 */
package com.jetbrains.vscode.ai.backend.repositories.chats

import java.util.UUID

class ChatNotFoundException(
  chatId: UUID,
  message: String = "Chat with id $chatId was not found",
) : RuntimeException(message)
