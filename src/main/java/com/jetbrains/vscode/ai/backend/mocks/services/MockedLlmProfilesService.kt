/*
 * Serves a fixed list of LLM profiles under the "mock" profile. It converts each MockedProfile
 * into a VsCodeLLMProfile, and the companion list is also read by the mocked defaults getter and
 * selector config reader.
 */
package com.jetbrains.vscode.ai.backend.mocks.services

import ai.grazie.code.lsp.server.services.llmProfiles.LlmProfilesService
import ai.grazie.code.lsp.server.services.llmProfiles.VsCodeLLMProfile
import ai.grazie.code.lsp.server.services.llmProfiles.VsCodeLLMProfileCapabilities
import ai.grazie.model.llm.profile.LLMProfileID
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Component
@Profile("mock")
class MockedLlmProfilesService : LlmProfilesService {
  override suspend fun getProfiles(): List<VsCodeLLMProfile> {
    return MockedProfiles.map { toVsCodeLlmProfile(it) }
  }

  private fun toVsCodeLlmProfile(mockedProfile: MockedProfile): VsCodeLLMProfile {
    // Every profile gets the same chat capabilities with no parameters and has default and popular
    // set to false.
    return VsCodeLLMProfile(
      id = LLMProfileID(mockedProfile.id),
      name = mockedProfile.name,
      capabilities = VsCodeLLMProfileCapabilities(
        modalities = listOf("chat"),
        supportedRoles = listOf("system", "user", "assistant", "tool"),
        parameters = setOf()
      ),
      default = false,
      popular = false
    )
  }

  companion object {
    /**
     * Order matters: MockChatModelsDefaultsGetter takes the first entry as its default, and the
     * selector config keeps this order for its "popular" group.
     */
    val MockedProfiles = listOf(
      MockedProfile("jetBrains", "JetBrains GPT-7.5"),
      MockedProfile("openai-gpt-3.5-turbo", "OpenAI GPT-3.5 Turbo"),
      MockedProfile("openai-gpt-3.5-turbo-instruct", "OpenAI GPT-3.5 Turbo Instruct"),
      MockedProfile("openai-gpt-3.5-turbo-0613", "OpenAI GPT-3.5 Turbo 0613"),
    )
  }
}
