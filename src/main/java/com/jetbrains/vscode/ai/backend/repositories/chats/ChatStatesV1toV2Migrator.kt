/*
 * Upgrades v1 chat state: when a chat's history starts with an assistant message, that message is
 * replaced by a system-prompt message with the same content, and the rest of the history follows
 * unchanged.
 */
package com.jetbrains.vscode.ai.backend.repositories.chats

import ai.grazie.code.lsp.server.services.TasksChatAssistantMessage
import ai.grazie.code.lsp.server.services.TasksChatMessage
import ai.grazie.code.lsp.server.services.TasksChatSystemPromptMessage
import ai.grazie.utils.mpp.MPPLogger

class ChatStatesV1toV2Migrator(
  private val logger: MPPLogger,
) : Migrator<List<LspChat>, List<LspChat>> {
  override fun migrate(oldState: List<LspChat>): List<LspChat> {
    logger.info { "Migrating chats from v1 to v2" }
    return oldState.map {
      // Empty history gives null here, which falls to else and keeps the chat as it is.
      when (val message = it.history.firstOrNull()) {
        is TasksChatAssistantMessage -> it.copy(
          history = listOf<TasksChatMessage>(TasksChatSystemPromptMessage(message.content)) + it.history.drop(1)
        )

        else -> it
      }
    }
  }
}
