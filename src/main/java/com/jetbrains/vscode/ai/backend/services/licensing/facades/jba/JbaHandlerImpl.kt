/*
 * Receives the two jba notifications and is only registered under the Spring "real" profile.
 * Logout ends the session through the service and then clears the stored license preferences.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.facades.jba

import com.jetbrains.vscode.ai.backend.services.Repository
import com.jetbrains.vscode.ai.backend.services.licensing.activation.repository.AipLicensePreferencesRepositoryImpl
import com.jetbrains.vscode.ai.backend.services.reset
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Profile("real")
@Component
class JbaHandlerImpl(
  private val jbaService: JbaService,
  private val licensePreferencesRepository: Repository<AipLicensePreferencesRepositoryImpl.LicensePreferences?>,
) : JbaHandler {
  override fun logout() {
    jbaService.logout()
    licensePreferencesRepository.reset()
  }

  /**
   * Leaves the account session untouched and clears only the stored license preferences.
   */
  override fun resetLicense() {
    licensePreferencesRepository.reset()
  }
}
