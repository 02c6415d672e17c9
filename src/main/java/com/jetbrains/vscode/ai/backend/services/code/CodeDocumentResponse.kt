/*
 * Pairs a string uuid with the LSP range where text should go.
 */
package com.jetbrains.vscode.ai.backend.services.code

import org.eclipse.lsp4j.Range

data class CodeDocumentResponse(
    val uuid: String,
    val rangeToInsert: Range
)
