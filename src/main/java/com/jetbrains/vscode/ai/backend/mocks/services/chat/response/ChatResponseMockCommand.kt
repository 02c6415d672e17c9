/*
 * Base contract for chat mock commands: the selector asks isApplicable with the latest user
 * message, orders candidates by executionParameters priority, then returns execute's flow.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.chat.response

import ai.grazie.model.llm.data.stream.LLMStreamData
import com.jetbrains.vscode.ai.backend.mocks.MockCommand
import kotlinx.coroutines.flow.Flow

abstract class ChatResponseMockCommand : MockCommand() {
  abstract val executionParameters: ChatCommandExecutionParameters

  abstract fun execute(): Flow<LLMStreamData>

  abstract fun isApplicable(input: String): Boolean
}

internal fun containsIgnoreCase(input: String, inputSubstring: String) = input.contains(inputSubstring, ignoreCase = true)
