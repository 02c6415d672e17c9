/*
 * Sends chat requests to the v8 LLM chat endpoint of the features gateway client and returns the
 * streamed response. The chat method converts the task messages to the gateway chat format and
 * sends them with the prompt id, the profile id and attributes built from the VS Code LLM config.
 * Only non-null config values become attributes. Tools are serialized as JSON and added only when
 * a tool config is present.
 */
package com.jetbrains.vscode.ai.backend.services.chat.v8

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.services.TasksChatMessage
import ai.grazie.code.lsp.server.services.chat.ChatLLMProfile
import ai.grazie.code.lsp.server.services.chat.toLLMChat
import ai.grazie.model.llm.chat.tool.LLMTool as GrazieLLMTool
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.attributes.AttributesBuilder
import ai.grazie.utils.json.JSON
import ai.jetbrains.code.prompt.executor.clients.grazie.koog.converters.toLLMTool

import com.jetbrains.vscode.ai.backend.services.chat.ChatApiVersion
import com.jetbrains.vscode.ai.backend.services.chat.ChatSessionDump
import com.jetbrains.vscode.ai.backend.services.chat.VersionedChatApiClient
import com.jetbrains.vscode.ai.backend.services.chat.VsCodeLLMConfig

import kotlinx.coroutines.flow.Flow
import kotlinx.serialization.serializer

import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

/**
 * Registered as a Spring bean only when the "real" profile is active.
 */
@Component
@Profile("real")
class ChatApiV8Client(
  val clients: Clients,
) : VersionedChatApiClient {
  override val version: ChatApiVersion = ChatApiVersion.V8

  override suspend fun chat(
    prompt: LLMPromptID,
    profile: ChatLLMProfile,
    messages: List<TasksChatMessage>,
    llmConfig: VsCodeLLMConfig,
  ): Flow<LLMStreamData> {
    // The !! throws if no features client is available, so chat fails before any request is sent.
    val features: SuspendableAPIGatewayClient = clients.featuresClient.get()!!
    return features.llm().v8().chat(
      prompt,
      profile.profileId,
      messages.toLLMChat(),
      buildAttributes(llmConfig),
    )
  }

  /**
   * Each put result is reassigned to attributes; for example, a config with only temperature 0.2
   * and no tools returns just the temperature entry.
   */
  private fun buildAttributes(llmConfig: VsCodeLLMConfig): Attributes {
    var attributes = Attributes()
    if (llmConfig.temperature != null) {
      attributes = attributes.put(LLMParameters.Temperature, Attributes.Value.Double(llmConfig.temperature))
    }
    if (llmConfig.reasoningEffort != null) {
      attributes = attributes.put(LLMParameters.ReasoningEffort, Attributes.Value.Text(llmConfig.reasoningEffort))
    }
    // Returning here when tools is null is what keeps the !! in putToolsJson from throwing.
    if (llmConfig.tools == null) {
      return attributes
    }
    if (llmConfig.tools.parallelToolCalls != null) {
      attributes = attributes.put(LLMParameters.ParallelToolCalls, Attributes.Value.Bool(llmConfig.tools.parallelToolCalls))
    }
    return attributes + Attributes.build {
      putToolsJson(llmConfig)
    }
  }

  // Serializes the tool descriptors as a JSON list under the tools parameter key.
  private fun AttributesBuilder.putToolsJson(config: VsCodeLLMConfig) {
    // Each tool descriptor is converted to the Grazie LLMTool type, and the whole list is then
    // encoded as one JSON string.
    json(
      LLMParameters.Tools.fqdn,
      JSON.Default.string(
        serializer<List<GrazieLLMTool>>(),
        config.tools!!.tools.map { tool -> tool.descriptor.toLLMTool() },
      ),
    )
  }
}
