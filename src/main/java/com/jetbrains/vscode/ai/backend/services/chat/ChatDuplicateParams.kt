/*
 * Names, by its id, the chat that a duplicate request should copy.
 */
package com.jetbrains.vscode.ai.backend.services.chat

data class ChatDuplicateParams(val chatId: String)
