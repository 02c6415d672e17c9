/*
 * Wraps the history as a read-only list of strings, with equality compared element by element.
 */
package com.jetbrains.vscode.ai.backend.services.chat

data class ChatHistoryResult(val history: List<String>)
