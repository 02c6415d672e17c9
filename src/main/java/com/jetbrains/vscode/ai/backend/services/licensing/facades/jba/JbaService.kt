package com.jetbrains.vscode.ai.backend.services.licensing.facades.jba

import kotlinx.coroutines.flow.StateFlow

interface JbaService {
  /**
   * As a StateFlow, this always holds a value, and new collectors receive the current status
   * immediately.
   */
  val jbaStatus: StateFlow<JbaStatus>

  suspend fun refresh()

  suspend fun login(): JbaStatus

  fun logout()
}
