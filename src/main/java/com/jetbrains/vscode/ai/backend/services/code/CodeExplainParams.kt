/*
 * Identifies a document by URI and the range selected for explanation.
 */
package com.jetbrains.vscode.ai.backend.services.code

import org.eclipse.lsp4j.Range

data class CodeExplainParams(
    val uri: String,
    val selectedRange: Range
)
