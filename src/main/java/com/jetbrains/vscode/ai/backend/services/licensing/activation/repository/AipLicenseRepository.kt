/*
 * Asks LicenseClient for an authenticated user's licences using the user's id token. A missing
 * token and any non-cancellation failure both end as a Refused result carrying a reason.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.repository

import com.intellij.ml.llm.activation.platform.AiaPlatformLogger
import com.intellij.ml.llm.activation.platform.platformAccess
import com.intellij.ml.llm.activation.data.model.JbaAuthStatus
import com.intellij.ml.llm.activation.data.model.result.AipLicenseFetchResult
import com.intellij.ml.llm.activation.data.repos.AipLicenseRepository
import com.intellij.ml.llm.activation.platform.info
import fleet.common.E.LicenseClient
import java.lang.invoke.MethodHandles
import kotlin.coroutines.cancellation.CancellationException
import org.springframework.context.annotation.Lazy
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

private val LOG: AiaPlatformLogger = platformAccess.getLogger(MethodHandles.lookup().lookupClass().kotlin)

/**
 * The signed-in user's licences, as the licence service answers. A refusal or a failure is
 * reported as such; no licence is ever assumed.
 */
@Component
@Lazy
@Profile("real")
class AipLicenseRepositoryImpl(private val licenseClient: LicenseClient) : AipLicenseRepository {
  override suspend fun fetchLicenses(user: JbaAuthStatus.JbaAuthenticated): AipLicenseFetchResult {
    // An authenticated status can still lack a user or token. In that case the client is not
    // called.
    val idToken = user.user?.idToken ?: return AipLicenseFetchResult.Refused("not signed in")
    return try {
      licenseClient.licenses(idToken)
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      info(LOG, "Licences refused: ${e.message}")
      // The reason falls back to the exception's simple class name when the message is null.
      AipLicenseFetchResult.Refused(e.message ?: e.javaClass.simpleName)
    }
  }
}
