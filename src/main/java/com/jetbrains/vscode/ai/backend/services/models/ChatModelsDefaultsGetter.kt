/*
 * Maps a chat mode to the identifier of its default model.
 */
package com.jetbrains.vscode.ai.backend.services.models

import com.jetbrains.vscode.ai.backend.services.chat.ChatMode

interface ChatModelsDefaultsGetter {
  fun getDefaultModelIdForMode(mode: ChatMode): String
}
