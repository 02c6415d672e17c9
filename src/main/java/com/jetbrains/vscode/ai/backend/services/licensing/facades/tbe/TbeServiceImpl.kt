package com.jetbrains.vscode.ai.backend.services.licensing.facades.tbe

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

/**
 * Plain stand-in for the enterprise provisioning service: there is no such server here, so the
 * editor is never provisioned and every authorisation answers NotFound.
 */
@Component
@Profile("real")
class TbeServiceImpl : TbeService {
  override val authState: StateFlow<TbeAuthState> = MutableStateFlow(TbeAuthState.NotFound())

  override suspend fun authorize(requiredNew: Boolean, manualFallback: Boolean): TbeAuthState = TbeAuthState.NotFound()

  data class UserMeData(val email: String?)

  class EnterpriseIntelliJAuthResponse
}
