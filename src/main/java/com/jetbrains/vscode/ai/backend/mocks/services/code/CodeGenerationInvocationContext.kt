/*
 * Holds the instructions for a code-generation command, plus the code they apply to, which may be
 * absent.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.code

data class CodeGenerationInvocationContext(
    val instructions: String,
    val code: String?,
)
