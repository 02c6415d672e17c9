/*
 * Sets the contract for mock code-generation commands: each one carries the instructions and
 * optional code it works on and, when executed, returns a flow of TaskStreamData items, with the
 * failure case reported as AiBackendHTTPException.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.code

import ai.grazie.code.lsp.server.features.AiBackendHTTPException
import ai.grazie.model.task.data.v3.TaskStreamData

import com.jetbrains.vscode.ai.backend.mocks.MockCommand

import kotlinx.coroutines.flow.Flow

abstract class CodeGenerationCommand : MockCommand() {
    abstract val context: CodeGenerationInvocationContext

    @Throws(AiBackendHTTPException::class)
    abstract fun execute(delayMs: Long, chunkSize: Int?): Flow<TaskStreamData>
}
