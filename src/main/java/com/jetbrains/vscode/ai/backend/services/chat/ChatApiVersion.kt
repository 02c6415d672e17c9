/*
 * Lists the chat API versions, V8 and V9, as an enum.
 */
package com.jetbrains.vscode.ai.backend.services.chat

enum class ChatApiVersion {
    V8,
    V9
}
