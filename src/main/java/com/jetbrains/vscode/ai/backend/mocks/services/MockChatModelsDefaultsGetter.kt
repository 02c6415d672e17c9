/*
 * Supplies default chat model ids under the "mock" and "test" profiles from
 * MockedLlmProfilesService.MockedProfiles.
 */
package com.jetbrains.vscode.ai.backend.mocks.services

import com.jetbrains.vscode.ai.backend.services.chat.ChatMode
import com.jetbrains.vscode.ai.backend.services.models.ChatModelsDefaultsGetter
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Component
@Profile("mock", "test")
class MockChatModelsDefaultsGetter : ChatModelsDefaultsGetter {
  /**
   * Ignores mode and returns the id of the first mocked profile, so every mode gets "jetBrains".
   */
  override fun getDefaultModelIdForMode(mode: ChatMode): String {
    return MockedLlmProfilesService.MockedProfiles.first().id
  }
}
