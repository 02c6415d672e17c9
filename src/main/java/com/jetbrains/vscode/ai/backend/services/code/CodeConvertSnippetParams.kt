/*
 * Holds a code snippet and the language it comes from and converts to.
 */
package com.jetbrains.vscode.ai.backend.services.code

data class CodeConvertSnippetParams(
    val sourceLanguage: String,
    val targetLanguage: String,
    val snippet: String,
)
