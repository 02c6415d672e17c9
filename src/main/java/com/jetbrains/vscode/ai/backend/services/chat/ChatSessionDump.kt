/*
 * Exposes a dumped chat session as a single string of content.
 */
package com.jetbrains.vscode.ai.backend.services.chat

interface ChatSessionDump {
    val content: String
}
