/*
 * Spring bean, active only under the mock profile, that answers a few chat tasks with mocked
 * streams. executeOrNull maps a task name to an input source and a phase, and returns null for any
 * other task. executeInternal reads the input text from the call parameters. It then tries the
 * registered ChatFeaturesMockCommand instances, falls back to ChatResponseMockCommand during
 * response generation, and finally uses a default flow or throws.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.chat.features

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.data.v3.TaskStreamData
import ai.grazie.model.task.data.v3.TaskStreamText
import ai.grazie.utils.data.DataHolder
import ai.grazie.utils.json.JSON

import com.jetbrains.vscode.ai.backend.mocks.ExecutableTaskMockConfiguration
import com.jetbrains.vscode.ai.backend.mocks.MockCommandNotFoundException
import com.jetbrains.vscode.ai.backend.mocks.MockInstructionsRegistrar
import com.jetbrains.vscode.ai.backend.mocks.services.chat.response.ChatResponseMockCommand

import java.util.logging.Logger

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Component
@Profile("mock")
class ChatFeaturesMockConfiguration(val registrar: MockInstructionsRegistrar) : ExecutableTaskMockConfiguration {

    companion object {
        val logger = Logger.getLogger(this::class.qualifiedName)
    }

    /**
     * Explain and find-errors tasks match on the selection with no default. Title generation
     * matches on the last chat.history message and falls back to
     * GenerateTitleCommand.defaultTitle.
     */
    override fun executeOrNull(taskCall: TaskCallData): Flow<TaskStreamData>? = when (taskCall.taskName.name) {
        "code-explain",
        "code-find-errors"
                   -> executeInternal(taskCall, ChatCommandInputSource.SELECTION, ProcessingPhase.RESPONSE_GENERATION)

        "text-generate-chat-title"
                   -> executeInternal(
            taskCall,
            ChatCommandInputSource.CHAT_HISTORY_LAST_ASSISTANT_MESSAGE,
            ProcessingPhase.TITLE_GENERATION,
            GenerateTitleCommand.defaultTitle
        )

        else -> null
    }

    /**
     * Every branch uses non-null assertions, so a missing key throws instead of giving empty
     * input. Only the last-user-message path can yield an empty string.
     */
    private fun extractInput(source: ChatCommandInputSource, data: DataHolder): String {
        return when (source) {
            ChatCommandInputSource.MESSAGE -> data.get<JsonElement>("message")!!.jsonPrimitive.content

            ChatCommandInputSource.HISTORY_LAST_USER_MESSAGE -> {
                lastUserMessageText(data)
            }

            ChatCommandInputSource.CHAT_HISTORY_LAST_ASSISTANT_MESSAGE
                -> data.get<JsonElement>("chat.history")!!.jsonObject["messages"]!!.jsonArray.last().jsonObject["content"]!!.jsonPrimitive.content

            // The selection is rendered as JSON text, so a string value keeps its quotes, unlike
            // the other branches, which take primitive content.
            ChatCommandInputSource.SELECTION -> data.get<JsonElement>("selection")!!.toString()
        }
    }

    private fun executeInternal(
        call: TaskCallData,
        inputSource: ChatCommandInputSource,
        currentPhase: ProcessingPhase,
        flow: Flow<TaskStreamData>? = null
    ): Flow<TaskStreamData> {
        logger.info(
            "Started ${call.taskName.name} task processing.\nInput source: $inputSource." +
                    "\nCurrent phase: $currentPhase.\nParameters: ${JSON.Pretty.string(DataHolder.serializer(), call.parameters)}"
        )

        val chatFeaturesInputInstructions = extractInput(inputSource, call.parameters)

        // The first applicable command in registrar order wins, and later matches are ignored.
        val commands = registrar.commandInstructions.filterIsInstance<ChatFeaturesMockCommand>()
        for (command in commands) {
            if (command.isApplicable(chatFeaturesInputInstructions, currentPhase)) {
                return command.execute()
            }
        }

        // Plain chat response mocks are consulted only in this phase. Their content is rewrapped
        // as TaskStreamText chunks.
        if (currentPhase == ProcessingPhase.RESPONSE_GENERATION) {
            registrar.commandInstructions
                .filterIsInstance<ChatResponseMockCommand>()
                .forEach {
                    if (it.isApplicable(chatFeaturesInputInstructions)) {
                        return it.execute().map {
                            TaskStreamText(it.content)
                        }
                    }
                }
        }

        // With no match, the supplied default flow is returned. When none was passed, as for the
        // selection tasks, the call fails.
        return flow ?: throw MockCommandNotFoundException(
            "No matching commands found for the input: '$chatFeaturesInputInstructions', task ${call.taskName.name}, phase $currentPhase"
        )
    }

    private fun lastUserMessageText(data: DataHolder): String {
        // Scans the history messages from the end for the last one typed user_message. If there is
        // none, it returns an empty string before reading content.
        return (data.get<JsonElement>("history")!!.jsonObject["messages"]!!.jsonArray.lastOrNull { hasType(it, "user_message") }
            ?: return "")
            .jsonObject["content"]!!.jsonPrimitive.content
    }

    private fun hasType(element: JsonElement, vararg expectedTypes: String): Boolean {
        // Each message must carry a type field, or the non-null assertion throws.
        return expectedTypes.contains(element.jsonObject["type"]!!.jsonPrimitive.content)
    }
}
