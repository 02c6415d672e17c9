/*
 * Request payload naming a chat, an option key and a value that may be null.
 */
package com.jetbrains.vscode.ai.backend.services.chat

data class ChatSetOptionParams(val chatId: String, val key: String, val value: String?)
