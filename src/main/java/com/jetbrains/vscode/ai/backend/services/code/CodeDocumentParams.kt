/*
 * Identifies a document by URI and a selected range within it.
 */
package com.jetbrains.vscode.ai.backend.services.code

import org.eclipse.lsp4j.Range

data class CodeDocumentParams(
    val uri: String,
    val selectedRange: Range
)
