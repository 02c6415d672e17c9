/*
 * Reports whether duplication succeeded; chatCopyId is nullable, so it may be absent.
 */
package com.jetbrains.vscode.ai.backend.services.chat

data class ChatDuplicateResult(val success: Boolean, val chatCopyId: String?)
