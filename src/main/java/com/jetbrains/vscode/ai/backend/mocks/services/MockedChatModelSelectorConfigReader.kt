/*
 * Builds the chat model selector configuration from MockedLlmProfilesService.MockedProfiles under
 * the "mock" and "test" profiles, turning each profile into a ModelInfo.
 */
package com.jetbrains.vscode.ai.backend.mocks.services

import com.jetbrains.vscode.ai.backend.services.models.ChatModelSelectorConfigReader
import com.jetbrains.vscode.ai.backend.services.models.ModelInfo
import com.jetbrains.vscode.ai.backend.services.models.SelectorConfig
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Component
@Profile("mock", "test")
class MockedChatModelSelectorConfigReader : ChatModelSelectorConfigReader {
  override suspend fun read(): SelectorConfig {
    val profiles = MockedLlmProfilesService.MockedProfiles
    val list = profiles.map { toModelInfo(it) }
    // The "popular" group lists every mocked profile id in list order.
    val map = mapOf("popular" to profiles.map { it.id })

    return SelectorConfig(list, map)
  }

  private fun toModelInfo(mockedProfile: MockedProfile): ModelInfo {
    // Copies only id and name, so the mocked profiles and this list share the same ids.
    return ModelInfo(mockedProfile.id, mockedProfile.name)
  }
}
