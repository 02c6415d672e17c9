/*
 * Carries the id of the chat to rename and the name to give it.
 */
package com.jetbrains.vscode.ai.backend.services.chat

data class ChatRenameParams(val chatId: String, val newName: String)
