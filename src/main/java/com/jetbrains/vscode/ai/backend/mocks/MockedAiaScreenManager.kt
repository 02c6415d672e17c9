/*
 * Implements AiaScreenManager under the "mock" profile with a screen flow that stays on
 * AiaScreen.MainScreen, because navigateTo ignores its destination and nothing here changes the
 * flow.
 */
package com.jetbrains.vscode.ai.backend.mocks

import com.intellij.ml.llm.activation.presentation.AiaScreen
import com.intellij.ml.llm.activation.presentation.AiaScreenManager
import com.intellij.ml.llm.activation.presentation.navigation.AiaNavDestination
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Component
@Profile("mock")
class MockedAiaScreenManager : AiaScreenManager {
  override val activeScreenFlow: StateFlow<AiaScreen> = MutableStateFlow(AiaScreen.MainScreen)

  override fun navigateTo(intendedDestination: AiaNavDestination) {
  }
}
