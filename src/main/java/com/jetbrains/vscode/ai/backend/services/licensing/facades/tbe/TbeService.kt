/*
 * Authorization contract: callers observe authState or suspend on authorize.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.facades.tbe

import kotlinx.coroutines.flow.StateFlow

interface TbeService {
  val authState: StateFlow<TbeAuthState>

  /**
   * Both flags default to false, and the returned state may be null.
   */
  suspend fun authorize(requiredNew: Boolean = false, manualFallback: Boolean = false): TbeAuthState?
}
