/*
 * Registers a JbaHandler implementation as a Spring component that Spring creates only when the
 * "mock" profile is active.
 */
package com.jetbrains.vscode.ai.backend.mocks

import com.jetbrains.vscode.ai.backend.services.licensing.facades.jba.JbaHandler
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Component
@Profile("mock")
class MockedJbaHandler : JbaHandler {
  override fun logout() {
    TODO("Not yet implemented")
  }

  override fun resetLicense() {
    TODO("Not yet implemented")
  }
}
