/*
 * Serves mocked code generation task calls by task name. Rewrite and document calls each build a
 * context from the call parameters. executeInternal then picks the first registered
 * CodeGenerationCommand whose own context passes the given match predicate, and returns that
 * command's flow. Task names it does not handle yield null. flowText turns strings into a text
 * stream paced by a delay, optionally re-split into fixed-size chunks.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.code

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.data.v3.TaskStreamData
import ai.grazie.model.task.data.v3.TaskStreamText
import ai.grazie.utils.data.DataHolder
import ai.grazie.utils.json.JSON
import com.jetbrains.vscode.ai.backend.mocks.ExecutableTaskMockConfiguration
import com.jetbrains.vscode.ai.backend.mocks.MockInstructionsRegistrar
import java.util.logging.Logger
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.JsonElement
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

/**
 * A mock configuration for the code generation tasks: `code-rewrite` and `code-document-fleet`.
 */
@Profile("mock")
@Component
private class CodeGenerateMockConfiguration(
    val registrar: MockInstructionsRegistrar,
) : ExecutableTaskMockConfiguration {
    companion object {
        private val logger = Logger.getLogger(this::class.qualifiedName)
    }

    override fun executeOrNull(taskCall: TaskCallData): Flow<TaskStreamData>? = when (taskCall.taskName.name) {
        "code-rewrite" -> executeRewriteFeature(taskCall)
        "code-document-fleet" -> executeDocumentFeature(taskCall)
        else -> null
    }

    private fun executeRewriteFeature(call: TaskCallData): Flow<TaskStreamData> {
        // JsonElement.toString gives JSON text, so a string parameter keeps its surrounding
        // quotes; matching later uses substring checks, so this still works.
        val instructions = call.parameters.get<JsonElement>("instructions")!!.toString()
        val selection = call.parameters.get<JsonElement>("selection")!!.toString()

        return executeInternal(
            call = call,
            currentContext = CodeGenerationInvocationContext(instructions, selection),
            isCommandApplicable = ::matchesContext,
        )
    }

    private fun executeDocumentFeature(call: TaskCallData): Flow<TaskStreamData> {
        val objectName = call.parameters.get<JsonElement>("objectName")!!.toString()
        val currentContext = CodeGenerationInvocationContext(objectName, null)
        // The object name may carry the streaming delay and chunk size: "_DELAYS_<delayMs>_<chunkSize>_<name>_"
        val regex = """"_DELAYS_(\d+)_(\d+)_(.+)_"""".toRegex()
        val match = regex.matchEntire(objectName)
        // Example: "_DELAYS_50_10_doc_" gives 50 ms and chunks of 10 characters; a name without
        // this form gives 100 ms and no re-chunking.
        val (delayMs, chunkSize) = when (match) {
            null -> 100L to null
            else -> match.groupValues[1].toLong() to match.groupValues[2].toInt()
        }

        return executeInternal(
            call = call,
            currentContext = currentContext,
            isCommandApplicable = ::instructionsContain,
            delayMs = delayMs,
            chunkSize = chunkSize,
        )
    }

    fun executeInternal(
        call: TaskCallData,
        currentContext: CodeGenerationInvocationContext,
        isCommandApplicable: (
            currentContext: CodeGenerationInvocationContext,
            targetContext: CodeGenerationInvocationContext,
        ) -> Boolean,
        delayMs: Long = 0L,
        chunkSize: Int? = null,
    ): Flow<TaskStreamData> {
        logger.info(
            """
                      Started ${call.taskName.name} task processing.
                      Parameters: ${JSON.Pretty.string(DataHolder.serializer(), call.parameters)}
                      """.trimIndent()
        )

        // Registration order decides which command runs when several would match.
        val command = registrar.commandInstructions
            .filterIsInstance<CodeGenerationCommand>()
            .find { command -> isCommandApplicable(currentContext, command.context) }
        // Having no matching command is an error here, unlike an unhandled task name, which yields
        // null.
        return command?.execute(delayMs, chunkSize)
            ?: throw Exception("No matching commands found for the instructions: '${currentContext.instructions}'")
            }

}

internal fun flowText(items: List<String>, delayMs: Long, chunkSize: Int? = null): Flow<TaskStreamData> {
    return flow {
        // joinToString uses ", " as the separator, so ["ab","cd"] with chunkSize 3 becomes "ab,"
        // and " cd".
        val chunks = if (chunkSize != null) items.joinToString().chunked(chunkSize) else items
        chunks.forEach {
            // The delay also comes before the first chunk.
            if (delayMs > 0L) delay(delayMs)
            emit(TaskStreamText(it))
        }
    }
}

internal fun matchesContext(
    currentContext: CodeGenerationInvocationContext,
    commandContext: CodeGenerationInvocationContext,
): Boolean {
    // Both checks ignore case, and the current text must contain the command's text, not equal it.
    // Both code values must be non-null.
    return currentContext.instructions.contains(commandContext.instructions, ignoreCase = true)
            && currentContext.code!!.contains(commandContext.code!!, ignoreCase = true)
}

internal fun instructionsContain(
    currentContext: CodeGenerationInvocationContext,
    commandContext: CodeGenerationInvocationContext,
): Boolean {
    // Only instructions are compared; for document calls, these hold the quoted object name.
    return currentContext.instructions.contains(commandContext.instructions, ignoreCase = true)
}
