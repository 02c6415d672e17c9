/*
 * Lists the places a chat mock command can read its input text from.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.chat.features

enum class ChatCommandInputSource {
    MESSAGE, HISTORY_LAST_USER_MESSAGE, CHAT_HISTORY_LAST_ASSISTANT_MESSAGE, SELECTION
}
