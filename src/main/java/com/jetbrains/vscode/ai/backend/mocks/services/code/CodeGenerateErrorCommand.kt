/*
 * A mock code generation command whose context is built from its instructions and code, and whose
 * execution ignores the delay and chunk size and always throws an AiBackendHTTPException carrying
 * errorCode.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.code

import ai.grazie.code.lsp.server.features.AiBackendHTTPException
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A mock code generation command that always fails with an HTTP error carrying [errorCode].
 */
@Serializable
@SerialName("CodeGenerateErrorCommand")
data class CodeGenerateErrorCommand(
    val instructions: String,
    val code: String,
    val errorCode: Int
) : CodeGenerationCommand() {
    override val context: CodeGenerationInvocationContext
        get() = CodeGenerationInvocationContext(
            instructions = instructions,
            code = code,
        )

    /**
     * The Nothing return type records that no flow is ever produced.
     */
    override fun execute(delayMs: Long, chunkSize: Int?): Nothing {
        throw AiBackendHTTPException(errorCode, "Trace ID")
    }
}
