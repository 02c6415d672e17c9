/*
 * Mock chat response that streams a single call to the current-code tool, not text, whenever the
 * user input contains the configured substring.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.chat.response

import ai.grazie.code.lsp.server.services.llmTools.GetCurrentCodeTool
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamFunctionCall
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("GetCurrentCodeChatLLMFunctionCallCommand")
data class GetCurrentCodeChatLLMFunctionCallCommand(val inputSubstring: String) : ChatResponseMockCommand() {

    override val executionParameters = ChatCommandExecutionParameters.FUNCTION_CALL
    override fun execute(): Flow<LLMStreamData> = flow {
        // Emits one function-call chunk with the tool's descriptor name and the fixed argument
        // "content", then the flow completes.
        emit(LLMStreamFunctionCall(GetCurrentCodeTool.descriptor.name, "content"))
    }

    /**
     * The match is decided by containsIgnoreCase on the raw input.
     */
    override fun isApplicable(input: String): Boolean = containsIgnoreCase(input, inputSubstring)
}
