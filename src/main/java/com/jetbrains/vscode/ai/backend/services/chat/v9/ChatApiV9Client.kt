/*
 * Sends chat requests to the v9 LLM chat endpoint and keeps the latest request and its streamed
 * answer so they can be dumped. The public chat converts the task messages and the VS Code config,
 * then the private chat records a ChatSessionDumpImpl, clears response and wraps the stream so
 * that each chunk's content is appended to response. dumpLatestChatSession adds the text collected
 * so far as a final assistant message. Each chat call replaces both the dump and the buffer, so a
 * dump covers only the most recent call.
 */
package com.jetbrains.vscode.ai.backend.services.chat.v9

import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.services.TasksChatMessage
import ai.grazie.code.lsp.server.services.chat.ChatLLMProfile
import ai.grazie.code.lsp.server.services.chat.toLLMChat
import ai.grazie.code.lsp.server.services.chat.toMessages
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatAssistantMessageText
import ai.grazie.model.llm.chat.v5.LLMChatBuilder
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.parameters.LLMConfig
import ai.grazie.model.llm.parameters.LLMToolConfig
import ai.grazie.model.llm.parameters.LLMToolDTO
import ai.grazie.model.llm.parameters.LLMToolParametersDTO
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.json.JSONObject
import ai.koog.agents.core.tools.ToolDescriptor

import com.jetbrains.vscode.ai.backend.services.chat.ChatApiVersion
import com.jetbrains.vscode.ai.backend.services.chat.ChatSessionDump
import com.jetbrains.vscode.ai.backend.services.chat.VersionedChatApiClient
import com.jetbrains.vscode.ai.backend.services.chat.VsCodeLLMConfig

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.JsonPrimitive

import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Profile("real")
@Component
class ChatApiV9Client(val clients: Clients) : VersionedChatApiClient {
    /**
     * Null until the first chat call, so dumpLatestChatSession returns null until then.
     */
    private var latestChatSessionDump: ChatSessionDumpImpl? = null
    override val version: ChatApiVersion = ChatApiVersion.V9

    override suspend fun chat(
        prompt: LLMPromptID,
        profile: ChatLLMProfile,
        messages: List<TasksChatMessage>,
        llmConfig: VsCodeLLMConfig
    ): Flow<LLMStreamData> {
        return chat(prompt, profile.profileId, messages.toMessages(profile), llmConfig.toLlmConfig())
    }

    override fun dumpLatestChatSession(): ChatSessionDump? = latestChatSessionDump?.let {
        // copy leaves the stored dump unchanged, so each dump adds the current answer text exactly
        // once.
        it.copy(chat = it.chat.plus(LLMChat(LLMChatAssistantMessageText(response.toString()))))
    }

    private suspend fun chat(
        prompt: LLMPromptID,
        profile: LLMProfileID,
        messages: LLMChatBuilder.() -> Unit,
        parameters: LLMConfig
    ): Flow<LLMStreamData> {
        // The dump is recorded and the buffer cleared before the stream starts, so text from an
        // earlier call never leaks into this dump.
        latestChatSessionDump = ChatSessionDumpImpl(prompt, profile, messages.toLLMChat(), parameters)
        response.clear()
        // Text is appended only as the returned flow is collected, so a dump taken mid-stream
        // holds a partial answer.
        return chatImpl(prompt, profile, messages, parameters).map { data ->
            response.append(data.content)
            data
        }
    }

    private suspend fun chatImpl(
        prompt: LLMPromptID,
        profile: LLMProfileID,
        messages: LLMChatBuilder.() -> Unit,
        parameters: LLMConfig
    ): Flow<LLMStreamData> {
        // The !! throws if featuresClient.get() yields null.
        return clients.featuresClient.get()!!.llm().v9().chat(prompt, messages, profile, parameters)
    }

    private fun VsCodeLLMConfig.toLlmConfig(): LLMConfig {
        // With no tools set, toolConfig stays null.
        val toolDto = this.tools?.let {
            LLMToolConfig(
                tools = it.tools.map { tool -> tool.descriptor.toToolDto() },
                parallelToolCalls = it.parallelToolCalls
            )
        }
        return LLMConfig(
            toolConfig = toolDto,
            temperature = this.temperature,
            reasoningEffort = this.reasoningEffort,
        )
    }

    /**
     * Builds a JSON Schema object whose names and descriptions go through JsonPrimitive, so they
     * are quoted and escaped. Each type is the lowercased name of the parameter's type. For
     * required a and optional b, properties lists a then b and required is ["a"].
     */
    private fun ToolDescriptor.toToolDto(): LLMToolDTO {
        return LLMToolDTO(
            name = this.name,
            description = this.description,
            parameters = LLMToolParametersDTO(
                JSONObject(
                    """
                {
                    "type": "object",
                    "properties": {
                        ${(this.requiredParameters + this.optionalParameters).joinToString { "${JsonPrimitive(it.name)}: { \"type\": \"${it.type.name.lowercase()}\", \"description\": ${JsonPrimitive(it.description)} }" }}
                    },
                    "required": [${this.requiredParameters.joinToString { JsonPrimitive(it.name).toString() }}]
                }
            """.trimIndent()
                )
            )
        )
    }

    // Collects the streamed answer of the latest chat for the session dump.
    internal val response = StringBuilder()
}
