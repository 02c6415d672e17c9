package com.jetbrains.vscode.ai.backend.services.chats

import ai.grazie.code.lsp.server.services.TasksChatMessage
import com.jetbrains.vscode.ai.backend.services.chat.ChatMode
import kotlinx.serialization.Serializable

/**
 * A chat as it is stored in the chats file.
 */
@Serializable
data class LspStoredChat(
  val id: String,
  val chatName: String?,
  val mode: ChatMode?,
  val lastUsedProfile: String?,
  val lastUpdateTime: Long,
  val history: List<TasksChatMessage>,
  val options: Map<String, String>,
)
