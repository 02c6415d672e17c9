/*
 * Mock chat command that matches any input containing inputSubstring, as judged by
 * containsIgnoreCase, and replies by streaming its fixed output as text chunks.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.chat.response

import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamText
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ChatTextCommand")
data class ChatTextCommand(
    val inputSubstring: String,
    val output: String,
) : ChatResponseMockCommand() {
    override val executionParameters = ChatCommandExecutionParameters.TEXT

    override fun isApplicable(input: String): Boolean {
        return containsIgnoreCase(input, inputSubstring)
    }

    override fun execute(): Flow<LLMStreamData> {
        return flow {
            // Whitespace runs become chunks too, so "hi there" streams "hi", " ", "there", and
            // joining the chunks gives back output exactly.
            for (s in output.splitToSequence(SPLIT_BY_WHITESPACE)) {
                // Waits 100 ms before each chunk to imitate a streamed response.
                delay(100L)
                emit(LLMStreamText(s))
            }
        }
    }

    companion object {
        // Splits at every boundary between whitespace and non-whitespace, keeping both kinds of chunks
        val SPLIT_BY_WHITESPACE = "(?<=\\s)(?=\\S)|(?<=\\S)(?=\\s)".toRegex()
    }
}
