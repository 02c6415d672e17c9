/*
 * Under the mock profile, reports a fixed activation state. It is an AiaActivationTrackUnknown
 * wrapping a completed outcome whose auth context holds a placeholder API URL. That auth context
 * also sends a placeholder Grazie-Authenticate-JWT header, so code that reads the activation gets
 * credentials without any real sign-in.
 */
package com.jetbrains.vscode.ai.backend.mocks

import com.intellij.ml.llm.activation.data.model.GrazieApiUrl
import com.intellij.ml.llm.activation.data.model.GrazieAuthData
import com.intellij.ml.llm.activation.data.model.GrazieAuthOrigin
import com.intellij.ml.llm.activation.data.model.RegionUrl
import com.intellij.ml.llm.activation.data.model.SimpleHttpHeaders
import com.intellij.ml.llm.activation.state.manager.AiaActivationManager
import com.intellij.ml.llm.activation.state.model.AiaActivation
import com.intellij.ml.llm.activation.state.model.AiaActivationTrackUnknown
import com.intellij.ml.llm.activation.state.model.GrazieAuthContext
import com.intellij.ml.llm.activation.state.model.Outcome
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Component
@Profile("mock")
class MockedAiaActivationManager : AiaActivationManager {
  /**
   * Exposed as a read-only StateFlow, and nothing in this class emits a new value, so collectors
   * only ever see this initial state.
   */
  override val activationState: StateFlow<AiaActivation> =
    MutableStateFlow<AiaActivation>(
      AiaActivationTrackUnknown(
        Outcome.ofComplete(
          GrazieAuthContext(
            GrazieApiUrl(RegionUrl("mocked url")),
            GrazieAuthData(GrazieAuthOrigin.AuthAipJba, SimpleHttpHeaders.fromMap(mapOf("Grazie-Authenticate-JWT" to "mocked token"))),
          ),
        ),
      ),
    )

  /**
   * Initialized from the flow's initial value; assigning activation later leaves activationState
   * unchanged.
   */
  override var activation: AiaActivation = activationState.value
}
