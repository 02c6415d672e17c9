/*
 * Pairs a file's text content with the URI it belongs to.
 */
package com.jetbrains.vscode.ai.backend

data class FileRequestResult(val content: String, val uri: String)
