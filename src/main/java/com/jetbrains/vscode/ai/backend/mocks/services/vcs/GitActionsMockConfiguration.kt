/*
 * Mock handler, active only under the "mock" Spring profile, that answers commit-message
 * generation task calls from registered instructions. executeOrNull claims only the
 * "vcs-generate-commit-message" task and returns null for any other task. executeInternal reads
 * the call's diff, picks the first CommitGenerateCommand from the registrar whose diff text occurs
 * in it, and streams that command's items as text chunks.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.vcs

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.data.v3.TaskStreamData
import ai.grazie.model.task.data.v3.TaskStreamText
import ai.grazie.utils.data.DataHolder
import ai.grazie.utils.json.JSON
import com.jetbrains.vscode.ai.backend.mocks.ExecutableTaskMockConfiguration
import com.jetbrains.vscode.ai.backend.mocks.MockInstructionsRegistrar
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component
import java.util.logging.Logger

@Component
@Profile("mock")
class GitActionsMockConfiguration(
    val registrar: MockInstructionsRegistrar,
) : ExecutableTaskMockConfiguration {
    private val logger = Logger.getLogger(this::class.qualifiedName)

    override fun executeOrNull(taskCall: TaskCallData): Flow<TaskStreamData>? {
        return if (taskCall.taskName.name == "vcs-generate-commit-message") {
            executeInternal(taskCall)
        } else {
            null
        }
    }

    private fun executeInternal(call: TaskCallData): Flow<TaskStreamData> {
        // Fails with a NullPointerException when the call carries no "diff" parameter.
        val diff = call.parameters["diff"]!!.toString()
        logger.info("Started ${call.taskName.name} task processing.\nDiff: $diff.\nParameters: ${JSON.Pretty.string(DataHolder.serializer(), call.parameters)}")

        // The match is a case-insensitive substring check, and the first hit in registrar order
        // wins: an instruction diff of "readme" matches a call diff containing "README.md".
        val matchingCommand = registrar.commandInstructions
            .filterIsInstance<CommitGenerateCommand>()
            .find { diff.contains(it.diff, ignoreCase = true) }
        return if (matchingCommand != null) {
            flow {
                matchingCommand.items.forEach { item ->
                    logger.info("mocked items: $item")
                    // Each item waits 100 ms before it is emitted, so three items take about 300
                    // ms once the flow is collected.
                    delay(100)
                    emit(
                        TaskStreamText(
                            text = item,
                        )
                    )
                }
            }
        } else {
            // Thrown as soon as executeInternal is called, before any flow is collected.
            throw Exception("No matching commands found for the diff: '$diff'")
        }
    }

}
