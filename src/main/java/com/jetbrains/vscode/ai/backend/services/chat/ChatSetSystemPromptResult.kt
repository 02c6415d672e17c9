/*
 * Reply to a system-prompt request, carrying back a chat id.
 */
package com.jetbrains.vscode.ai.backend.services.chat

data class ChatSetSystemPromptResult(val chatId: String)
