/*
 * Supplies the activation module's configuration and keeps two values live in Compose state.
 * Readiness copies the health supervisor's initialization flow. The Grazie config URL follows the
 * AI endpoint of the resolved environment. Both collectors start on the injected scope when the
 * object is built, so reads before their first emissions see the defaults: not ready, and the
 * production endpoint. Auth overrides are recomputed on each read from the tokens in the backend
 * context, and every other feature switch returns a fixed value.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.intellij.ml.llm.activation.config.AiaConfig
import com.intellij.ml.llm.activation.data.model.GrazieAuthData
import com.intellij.ml.llm.activation.data.model.GrazieAuthOrigin
import com.intellij.ml.llm.activation.data.model.SimpleHttpHeaders
import com.jetbrains.vscode.ai.backend.services.BackendContext
import com.jetbrains.vscode.ai.backend.services.licensing.Environment
import com.jetbrains.vscode.ai.backend.services.licensing.EnvironmentService
import com.jetbrains.vscode.ai.backend.services.licensing.HealthSupervisor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.springframework.context.annotation.Lazy
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Profile("real")
@Component
@Lazy
class AiaConfigImpl(
  cs: CoroutineScope,
  private val environmentService: EnvironmentService,
  private val backendContext: BackendContext,
  private val healthSupervisor: HealthSupervisor,
) : AiaConfig {
  /**
   * Holding readiness in MutableState lets Compose code that reads isReady observe each change the
   * supervisor flow makes.
   */
  private val isReadyState: MutableState<Boolean> = mutableStateOf(false)
  override val isReady: Boolean get() = isReadyState.value
  private fun setReady(value: Boolean) {
    isReadyState.value = value
  }

  private val grazieConfigJsonRawUrlState: MutableState<String> = mutableStateOf(Environment.PROD.aiEndpoint)
  override val grazieConfigJsonRawUrl: String get() = grazieConfigJsonRawUrlState.value
  private fun setGrazieConfigJsonRawUrl(value: String) {
    grazieConfigJsonRawUrlState.value = value
  }

  override val grazieStagingUrl: String? get() = null

  init {
    // Every emitted flag is written straight through, so a later false turns readiness off again.
    cs.launch { healthSupervisor.isInitialized.collectLatest { setReady(it) } }
    cs.launch {
      environmentService.state.collectLatest { state ->
        // Fall back to production when the environment is not (yet) resolved
        val environment = (state as? EnvironmentService.State.Ok)?.environment ?: Environment.PROD
        setGrazieConfigJsonRawUrl(environment.aiEndpoint)
      }
    }
  }

  /**
   * The application token takes precedence. With both tokens set, the JWT header carries the
   * application token and the origin is AuthDevApplication. With only the user token, the origin
   * is AuthDevUser. With neither, the result is null.
   */
  override val grazieAuthOverride: GrazieAuthData?
    get() = backendContext.applicationToken?.let {
      val headers = SimpleHttpHeaders.fromMap(mapOf("Grazie-Authenticate-JWT" to it))
      GrazieAuthData(GrazieAuthOrigin.AuthDevApplication, headers, null)
    } ?: backendContext.userToken?.let {
      val headers = SimpleHttpHeaders.fromMap(mapOf("Grazie-Authenticate-JWT" to it))
      GrazieAuthData(GrazieAuthOrigin.AuthDevUser, headers, null)
    }

  override val isMockResponseEnabled: Boolean get() = false

  override val isAipEapSupportEnabled: Boolean get() = true
  override val forceAiProAuthFlow: Boolean get() = false

  override val isImplicitLicenseChoiceEnabled: Boolean get() = false

  override val isAifSupportEnabled: Boolean get() = false

  override val isCodexOrgLoginOverrideEnabled: Boolean get() = false
}
