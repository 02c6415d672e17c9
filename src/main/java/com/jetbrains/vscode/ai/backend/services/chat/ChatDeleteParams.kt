/*
 * Names, by its id, the chat that a delete request targets.
 */
package com.jetbrains.vscode.ai.backend.services.chat

data class ChatDeleteParams(val chatId: String)
