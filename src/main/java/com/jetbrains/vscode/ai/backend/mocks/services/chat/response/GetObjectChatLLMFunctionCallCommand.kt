/*
 * Mock chat command that answers with a function call to the get-object tool, whose arguments are
 * the requested object serialized to JSON, when the command is applicable to the user input.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.chat.response

import ai.grazie.code.lsp.server.services.llmTools.GetObjectTool
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamFunctionCall
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName fixes this command's type name for polymorphic serialization, so renaming the
 * class leaves stored configurations readable.
 */
@Serializable
@SerialName("GetObjectChatLLMFunctionCallCommand")
data class GetObjectChatLLMFunctionCallCommand(
  val inputSubstring: String,
  val requestedObject: ObjectEntity,
) : ChatResponseMockCommand() {

  override val executionParameters = ChatCommandExecutionParameters.FUNCTION_CALL

  // Answers with a single function call to the get-object tool carrying the requested object as JSON.
  override fun execute(): Flow<LLMStreamData> = flow {
    // The tool is named through GetObjectTool's descriptor, and a new Gson instance serializes the
    // object on each execution.
    emit(LLMStreamFunctionCall(GetObjectTool.descriptor.name, Gson().toJson(requestedObject)))
  }

  /**
   * Applicability depends only on whether the input contains the configured substring, as checked
   * by containsIgnoreCase.
   */
  override fun isApplicable(input: String): Boolean = containsIgnoreCase(input, inputSubstring)
}
