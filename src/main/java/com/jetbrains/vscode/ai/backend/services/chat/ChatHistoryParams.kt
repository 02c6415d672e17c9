/*
 * Holds one chat identifier string; as a data class it is compared and hashed by value.
 */
package com.jetbrains.vscode.ai.backend.services.chat

data class ChatHistoryParams(val chatId: String)
