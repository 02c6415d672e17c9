/*
 * Unchecked exception whose default message names the deleted chat's id.
 */
package com.jetbrains.vscode.ai.backend.repositories.chats

import java.util.UUID

class DeletedChatModificationException(
  chatId: UUID,
  message: String = "Attempt to modify a deleted chat: $chatId",
) : RuntimeException(message)
