/*
 * Spring bean, active only under the "real" profile, that serves chat requests. Each request first
 * goes to a ChatLlmApiEmulator built from the caches config, and a non-null flow from it is
 * returned as is. Otherwise the request goes to the VersionedChatApiClient whose version matches
 * the provider's current value. Session dumps use the same version lookup.
 */
package com.jetbrains.vscode.ai.backend.services.chat

import ai.grazie.code.lsp.server.features.CachesConfig
import ai.grazie.code.lsp.server.services.TasksChatMessage
import ai.grazie.code.lsp.server.services.chat.ChatLLMProfile
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.prompt.LLMPromptID
import com.jetbrains.vscode.ai.backend.features.AvailableChatApiVersionProvider
import com.jetbrains.vscode.ai.backend.services.ChatLlmApiEmulator
import kotlinx.coroutines.flow.Flow
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component
import java.util.logging.Logger

@Component
@Profile("real")
class ChatLlmApiClientImpl(
    private val availableChatApiVersionProvider: AvailableChatApiVersionProvider,
    private val cachesConfig: CachesConfig,
    versionedChatApiClients: List<VersionedChatApiClient>
) : ChatLlmApiClient {
    val logger: Logger = Logger.getLogger(ChatLlmApiClientImpl::class.qualifiedName)!!

    /**
     * Built once at construction; if two clients report the same version, associateBy keeps the
     * last one.
     */
    val byVersion: Map<ChatApiVersion, VersionedChatApiClient> = versionedChatApiClients.associateBy { it.version }

    override suspend fun chat(
        prompt: LLMPromptID,
        profile: ChatLLMProfile,
        messages: List<TasksChatMessage>,
        llmConfig: VsCodeLLMConfig
    ): Flow<LLMStreamData>? {
        val emulated = ChatLlmApiEmulator(cachesConfig).chat(messages)
        if (emulated != null) {
            return emulated
        }
        val client = selectVersionedClient()
        return client.chat(prompt, profile, messages, llmConfig)
    }

    override fun dumpLatestChatSession(): ChatSessionDump? = selectVersionedClient().dumpLatestChatSession()

    /**
     * Reads the provider's version on every call, so a changed value applies to the next request;
     * a version with no matching client throws.
     */
    private fun selectVersionedClient(): VersionedChatApiClient {
        return byVersion[availableChatApiVersionProvider.version.value]
            ?: throw Exception("Unsupported API version ${availableChatApiVersionProvider.version.value}")
    }
}
