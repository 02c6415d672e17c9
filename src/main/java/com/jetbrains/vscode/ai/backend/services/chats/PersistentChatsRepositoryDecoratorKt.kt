@file:JvmName("PersistentChatsRepositoryDecoratorKt")

package com.jetbrains.vscode.ai.backend.services.chats

import com.jetbrains.vscode.ai.backend.repositories.chats.LspChat
import java.util.UUID

/**
 * The UUID is stored as a string; other fields are copied unchanged.
 */
internal fun LspChat.toStoredChat() = LspStoredChat(
    id = id.toString(),
    chatName = chatName,
    mode = mode,
    lastUsedProfile = lastUsedProfile,
    lastUpdateTime = lastUpdateTime,
    options = options,
    history = history,
)

/**
 * UUID.fromString throws IllegalArgumentException if a stored id is malformed.
 */
internal fun LspStoredChat.toLspChat() = LspChat(
    id = UUID.fromString(id),
    chatName = chatName,
    mode = mode,
    lastUsedProfile = lastUsedProfile,
    lastUpdateTime = lastUpdateTime,
    history = history,
    options = options,
)
