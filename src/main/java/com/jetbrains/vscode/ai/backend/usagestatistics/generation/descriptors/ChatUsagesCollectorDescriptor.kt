package com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors

/**
 * There is no else branch, so a new service chat mode stops this when from compiling until it is
 * mapped.
 */
fun com.jetbrains.vscode.ai.backend.services.chat.ChatMode.toFusChatMode(): ChatMode {
  return when (this) {
    com.jetbrains.vscode.ai.backend.services.chat.ChatMode.Chat -> ChatMode.CHAT
    com.jetbrains.vscode.ai.backend.services.chat.ChatMode.Edit -> ChatMode.EDIT
    com.jetbrains.vscode.ai.backend.services.chat.ChatMode.Agent -> ChatMode.AGENT
  }
}
