/*
 * Contract for keeping chats by UUID, with lookup, add, remove, in-place transform and
 * duplication.
 */
package com.jetbrains.vscode.ai.backend.repositories.chats

import java.util.UUID

interface ChatsRepository {
  val chats: List<LspChat>
  fun get(chatId: UUID): LspChat?
  fun add(chat: LspChat): Boolean
  fun remove(chatId: UUID): Boolean
  fun apply(chatId: UUID, transform: (LspChat) -> LspChat)
  fun duplicate(chatId: UUID): LspChat?
}
