package com.jetbrains.vscode.ai.backend.services.licensing

import kotlinx.coroutines.flow.StateFlow

/**
 * Provides the [Environment] state for AIA.
 */
interface EnvironmentService {
  val state: StateFlow<State>

  suspend fun mapUrl(url: String): String

  sealed interface State {
    data object Initializing : State
    data class Ok(val environment: Environment, val jbaXmlConfig: JbaXmlConfig) : State
    // Carries the failure cause plus a retry callback for consumers to invoke.
    data class Failed(val throwable: Throwable, val onRetry: () -> Unit) : State
  }
}
