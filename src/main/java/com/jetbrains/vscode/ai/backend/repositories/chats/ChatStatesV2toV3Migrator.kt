/*
 * Upgrades v2 chat state by dropping a leading system-prompt message from each chat's history;
 * chats that start otherwise, or have empty history, are kept as they are.
 */
package com.jetbrains.vscode.ai.backend.repositories.chats

import ai.grazie.code.lsp.server.services.TasksChatSystemPromptMessage
import ai.grazie.utils.mpp.MPPLogger

class ChatStatesV2toV3Migrator(
  private val logger: MPPLogger,
) : Migrator<List<LspChat>, List<LspChat>> {
  override fun migrate(oldState: List<LspChat>): List<LspChat> {
    logger.info { "Migrating chats from v2 to v3" }
    return oldState.map {
      when (it.history.firstOrNull()) {
        is TasksChatSystemPromptMessage -> it.copy(
          history = it.history.drop(1)
        )
        else -> it
      }
    }
  }
}
