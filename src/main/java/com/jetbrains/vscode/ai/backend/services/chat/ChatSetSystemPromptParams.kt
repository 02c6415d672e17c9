/*
 * Request carrying system prompt text and an optional target chat id.
 */
package com.jetbrains.vscode.ai.backend.services.chat

data class ChatSetSystemPromptParams(val prompt: String, val chatId: String? = null)
