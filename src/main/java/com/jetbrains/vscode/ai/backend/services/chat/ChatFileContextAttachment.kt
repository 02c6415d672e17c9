/*
 * Describes a file or directory attached to chat, optionally with a selected range.
 */
package com.jetbrains.vscode.ai.backend.services.chat

import org.eclipse.lsp4j.Range

data class ChatFileContextAttachment(val uri: String, val selectionRange: Range? = null, val name: String? = null, val isDirectory: Boolean = false)
