/*
 * Serves canned code-completion responses when the mock profile is active. executeOrNull picks a
 * builder by task name, or returns null for names it does not handle. Both builders take the first
 * CompletionCommand in the registrar's command instructions whose filePath occurs, ignoring case,
 * in the request's file path, and throw if none matches. The plain builder streams each configured
 * item as its own text chunk; the mellum builder joins the items and streams a fixed sequence of
 * JSON chunks around them.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.completion

import ai.grazie.gen.tasks.code.complete.mellum.CodeCompleteMellumTaskParams
import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.data.v3.TaskStreamData
import ai.grazie.model.task.data.v3.TaskStreamText
import ai.grazie.utils.data.DataHolder
import ai.grazie.utils.json.JSON

import com.jetbrains.vscode.ai.backend.mocks.ExecutableTaskMockConfiguration
import com.jetbrains.vscode.ai.backend.mocks.MockInstructionsRegistrar

import java.util.logging.Logger

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Component
@Profile("mock")
class CompletionMockConfiguration(val registrar: MockInstructionsRegistrar) : ExecutableTaskMockConfiguration {
    companion object {
        /**
         * Because this refers to the companion object, the logger is named after the nested
         * Companion class rather than the outer class.
         */
        private val logger = Logger.getLogger(this::class.qualifiedName)
    }
    /**
     * A null result means this configuration does not handle the task name; the two builders
     * either return a flow or throw.
     */
    override fun executeOrNull(taskCall: TaskCallData): Flow<TaskStreamData>? = when (taskCall.taskName.name) {
        "code-complete-mellum" -> executeInternalMellum(taskCall)
        "code-one-line-kt-complete", "code-one-line-python-jet-complete", "code-one-line-all-complete",
        "code-multi-line-jet-all-complete", "code-multi-line-jet-python-complete", "code-multi-line-jet-kotlin-complete"
            -> executeInternal(taskCall)
        else -> null
    }

    private fun executeInternal(
        call: TaskCallData,
    ): Flow<TaskStreamData> {
        val params = call.parameters
        // A missing filepath parameter fails here with a NullPointerException, before any command
        // is checked.
        val filePathContent = params["filepath"]!!.toString()

        logger.info("Started ${call.taskName.name} task processing.\nFilePathContent: ${filePathContent}.\nParameters: ${JSON.Pretty.string(DataHolder.serializer(), params)}")
        // Commands are tried in registrar order and the first substring match wins, so a command
        // with filePath "main" answers for "/src/Main.kt" even if a more specific command comes
        // later.
        for (command in registrar.commandInstructions.filterIsInstance<CompletionCommand>()) {
            if (filePathContent.contains(command.filePath, ignoreCase = true)) {
                // The flow is cold, so items are logged and emitted only when a collector runs it,
                // one TaskStreamText per item in list order.
                return flow {
                    command.items.forEach {
                        logger.info("mocked completion items: $it")
                        emit(TaskStreamText(it))
                    }
                }
            }
        }

        // The exception is thrown when the method is called, not when the flow is collected.
        throw Exception("No matching commands found for the file path content: '$filePathContent'")
    }

    private fun executeInternalMellum(
        call: TaskCallData,
    ): Flow<TaskStreamData> {
        val params = call.parameters
        // The untyped parameters are written out as JSON and parsed back into the typed mellum
        // parameters, so parsing fails if their fields do not fit that type.
        val rawParams = JSON.Pretty.string(DataHolder.serializer(), params)
        val codeCompleteMellumTaskParams = JSON.Pretty.parse(CodeCompleteMellumTaskParams.serializer(), rawParams)
        val filePathContent = codeCompleteMellumTaskParams.filepath

        logger.info("Started ${call.taskName.name} task processing.\nFilePathContent: ${filePathContent}.\nParameters: ${rawParams}")
        for (command in registrar.commandInstructions.filterIsInstance<CompletionCommand>()) {
            if (filePathContent.contains(command.filePath, ignoreCase = true)) {
                // Items are joined with no separator and split at the first newline only: ["foo(",
                // "\n  bar)"] gives firstLine "foo(\n" and restLine "  bar)"; text with no newline
                // stays whole in firstLine and restLine stays empty.
                val fullMockedItem = command.items.joinToString("")
                var firstLine = fullMockedItem
                var restLine = ""
                val isMultiline = firstLine.contains("\n")
                if (isMultiline) {
                    firstLine = firstLine.substringBefore("\n") + "\n"
                    restLine = fullMockedItem.substringAfter("\n")
                }
                // Backslashes must be escaped before quotes; the other order would double the
                // backslashes added in front of quotes. Only these two characters and line breaks
                // are escaped before the text is placed inside the JSON string literals below.
                firstLine = firstLine.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
                // restLine is escaped even when empty, which leaves it empty.
                restLine = restLine.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
                // Chunks always come in this order: FirstLine, FirstLineFilter, then Rest and
                // RestFilter only for multiline text, then Meta. Apart from the completion text,
                // the token and filter values are the same in every response.
                return flow {
                    emit(
                        TaskStreamText(
                            """
          {
            "completion" : "${firstLine}",
            "meta" : {
              "raw_completion" : "${firstLine}",
              "truncate_reason" : null,
              "skip_reason" : null,
              "token_healing_prefix" : "",
              "tokens" : [ "Mock", "completion" ],
              "token_log_probs" : [ -3.85284423828125E-4, -0.010498046875, -1.046875, -0.054443359375, -0.5234375, -0.1728515625, -0.5546875 ],
              "normalized_token_log_probs" : [ 0.0, -0.009793448261916637, -1.0456725358963013, -0.054343558847904205, -0.5244177579879761, -0.17244768142700195, -0.5541700720787048 ],
              "token_entropies" : [ -0.0, 0.04541015625, 1.6484375, 0.275390625, 0.6640625, 0.59765625, 0.671875 ]
            },
            "type" : "FirstLine"
          }
          """.trimIndent()
                        )
                    )

                    // The filter chunk is a fixed literal and reports the first line as not
                    // filtered.
                    emit(
                        TaskStreamText(
                            """{
    "filtered": false,
    "filter_pass_probability": 0.119140625,
    "random_pass": false,
    "type": "FirstLineFilter"
}"""
                        )
                    )

                    // Single-line completions end after the first-line chunks and go straight to
                    // Meta.
                    if (isMultiline) {
                        emit(
                            TaskStreamText(
                                """
            {
              "completion" : "${restLine}",
              "meta" : {
                "raw_completion" : "${restLine}",
                "truncate_reason" : null,
                "skip_reason" : null,
                "token_healing_prefix" : "",
                "tokens" : [ "Mock", "completion" ],
                "token_log_probs" : [ -3.85284423828125E-4, -0.010498046875, -1.046875, -0.054443359375, -0.5234375, -0.1728515625, -0.5546875 ],
                "normalized_token_log_probs" : [ 0.0, -0.009793448261916637, -1.0456725358963013, -0.054343558847904205, -0.5244177579879761, -0.17244768142700195, -0.5541700720787048 ],
                "token_entropies" : [ -0.0, 0.04541015625, 1.6484375, 0.275390625, 0.6640625, 0.59765625, 0.671875 ]
              },
              "type" : "Rest"
            }
            """.trimIndent()
                            )
                        )

                        emit(
                            TaskStreamText(
                                """{
    "filtered": false,
    "filter_pass_probability": 0.119140625,
    "random_pass": false,
    "type": "RestFilter"
}"""
                            )
                        )
                    }

                    // Meta is the last chunk of every mellum response.
                    emit(
                        TaskStreamText(
                            """{
    "type": "Meta",
    "stop_reason": "eos_token",
    "llm_name": "mock-llm"
}"""
                        )
                    )
                }
            }
        }

        // The exception is thrown when the method is called, before any flow exists.
        throw Exception("No matching commands found for the file path content: '$filePathContent'")
    }
}
