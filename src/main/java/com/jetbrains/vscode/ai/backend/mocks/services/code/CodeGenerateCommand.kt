/*
 * Serializable command, tagged "CodeGenerateCommand" for polymorphic encoding, whose execution
 * streams its fixed items as text, while the instructions and code only form its context.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.code

import ai.grazie.model.task.data.v3.TaskStreamData
import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("CodeGenerateCommand")
data class CodeGenerateCommand(
    val instructions: String,
    val code: String,
    val items: List<String>
) : CodeGenerationCommand() {

    /**
     * The getter builds a new context object on every read.
     */
    override val context: CodeGenerationInvocationContext
        get() = CodeGenerationInvocationContext(instructions, code)

    /**
     * The delay and optional chunk size pass straight through to flowText.
     */
    override fun execute(delayMs: Long, chunkSize: Int?): Flow<TaskStreamData> = flowText(items, delayMs, chunkSize)
}
