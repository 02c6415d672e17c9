/*
 * Keeps chats in memory in a map keyed by id and registers itself as a Spring component. Removed
 * ids are remembered in a separate set, which makes later remove calls return false and later
 * apply calls throw.
 */
package com.jetbrains.vscode.ai.backend.repositories.chats

import org.springframework.stereotype.Component
import java.util.UUID

@Component
class InMemoryChatsRepository : ChatsRepository {

  private val ids2chats: MutableMap<UUID, LspChat> = mutableMapOf<UUID, LspChat>()
  private val deletedChatsIds = mutableSetOf<UUID>()

  override val chats: List<LspChat> get() {
    // Returns a new list, so later changes to the map are not seen through it.
    return ids2chats.values.toList()
  }

  override fun get(chatId: UUID): LspChat? {
    return ids2chats[chatId]
  }

  override fun add(chat: LspChat): Boolean {
    if (ids2chats.containsKey(chat.id)) return false
    ids2chats[chat.id] = chat
    return true
  }

  override fun remove(chatId: UUID): Boolean {
    if (deletedChatsIds.contains(chatId)) return false
    deletedChatsIds.add(chatId)
    // An id that was never added returns false but is still recorded as deleted.
    return ids2chats.remove(chatId) != null
  }

  override fun apply(chatId: UUID, transform: (LspChat) -> LspChat) {
    // The deletion check comes first, so a removed id throws this rather than
    // ChatNotFoundException.
    if (deletedChatsIds.contains(chatId)) throw DeletedChatModificationException(chatId)
    val chat = ids2chats[chatId] ?: throw ChatNotFoundException(chatId)
    ids2chats[chatId] = transform(chat)
  }

  override fun duplicate(chatId: UUID): LspChat? {
    val chat = ids2chats[chatId] ?: return null
    return chat.duplicate()
  }
}
