package com.jetbrains.vscode.ai.backend.services.code

import org.eclipse.lsp4j.Range

/**
 * Request params for [CodeHandler.findErrors] call.
 */
public data class CodeFindErrorsParams(
    public val uri: String,
    public val selectedRange: Range,
)
