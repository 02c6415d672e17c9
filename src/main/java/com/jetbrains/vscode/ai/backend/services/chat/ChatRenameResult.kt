/*
 * Reports with a single boolean flag whether a chat rename succeeded.
 */
package com.jetbrains.vscode.ai.backend.services.chat

data class ChatRenameResult(val success: Boolean)
