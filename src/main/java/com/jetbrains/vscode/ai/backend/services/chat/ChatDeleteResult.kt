/*
 * Reports whether deleting a chat succeeded, as a single boolean flag.
 */
package com.jetbrains.vscode.ai.backend.services.chat

data class ChatDeleteResult(val success: Boolean)
