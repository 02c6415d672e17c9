/*
 * Mock chat command selected by a case-insensitive substring match on the user input; instead of
 * streaming a reply, its flow hands itself to executeError.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.chat.response

import ai.grazie.model.llm.data.stream.LLMStreamData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ChatErrorCommand")
data class ChatErrorCommand(
  val inputSubstring: String,
  val kind: ChatCommandErrorKind,
) : ChatResponseMockCommand() {
  /**
   * DIAGNOSTICS has priority 2, so this command is checked before text and function-call commands.
   */
  override val executionParameters: ChatCommandExecutionParameters = ChatCommandExecutionParameters.DIAGNOSTICS

  override fun execute(): Flow<LLMStreamData> = flow { executeError(this@ChatErrorCommand) }

  override fun isApplicable(input: String): Boolean = containsIgnoreCase(input, inputSubstring)
}
