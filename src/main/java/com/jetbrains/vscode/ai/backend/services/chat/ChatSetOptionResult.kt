/*
 * Reply to an option-setting request, reporting only whether it succeeded.
 */
package com.jetbrains.vscode.ai.backend.services.chat

data class ChatSetOptionResult(val success: Boolean)
