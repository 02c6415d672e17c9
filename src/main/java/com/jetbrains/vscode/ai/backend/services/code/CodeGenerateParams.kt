package com.jetbrains.vscode.ai.backend.services.code

/**
 * Request params for [CodeHandler.generate] call.
 */
public data class CodeGenerateParams(
    public val uri: String,
    public val instructions: String,
    public val offset: Int,
)
