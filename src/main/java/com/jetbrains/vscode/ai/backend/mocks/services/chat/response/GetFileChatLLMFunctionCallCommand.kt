/*
 * Mocks a chat reply: when the input matches inputSubstring, it streams a single function call
 * that asks the get-file tool for the fixed requestedFile.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.chat.response

import ai.grazie.code.lsp.server.features.FileRequest
import ai.grazie.code.lsp.server.features.FileRequestUtil
import ai.grazie.code.lsp.server.services.llmTools.GetFileTool
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamFunctionCall
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("GetFileChatLLMFunctionCallCommand")
data class GetFileChatLLMFunctionCallCommand(
  val inputSubstring: String,
  val requestedFile: String,
) : ChatResponseMockCommand() {
  override val executionParameters: ChatCommandExecutionParameters = ChatCommandExecutionParameters.FUNCTION_CALL

  override fun isApplicable(input: String): Boolean = containsIgnoreCase(input, inputSubstring)

  override fun execute(): Flow<LLMStreamData> = flow {
    // The file name is wrapped in FileRequest.WithFilename and serialized with
    // FileRequestUtil.gson, so the arguments use that utility's JSON format.
    val calls = LLMStreamFunctionCall(
      name = GetFileTool.descriptor.name,
      content = FileRequestUtil.gson.toJson(FileRequest.WithFilename(requestedFile)),
    )
    // The flow is cold: the call is built only when collected, and each collection emits exactly
    // one item and then completes.
    emit(calls)
  }

}
