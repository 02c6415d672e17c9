/*
 * Adapts JbaService to the activation's account repository. The status flow runs JbaService's
 * statuses through FilteredFlow, then MappedFlow, which calls back into toJbaAuthStatus for
 * authenticated statuses. Sign-in and sign-out are delegated to the service.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.repository

import com.intellij.ml.llm.activation.platform.AiaPlatformLogger
import com.intellij.ml.llm.activation.platform.platformAccess
import com.intellij.ml.llm.activation.data.model.JbaAuthStatus
import com.intellij.ml.llm.activation.data.model.JbaUser
import com.intellij.ml.llm.activation.data.repos.JbaUserRepository
import com.intellij.ml.llm.activation.platform.info
import com.jetbrains.vscode.ai.backend.services.licensing.facades.jba.JbaAuthenticated
import com.jetbrains.vscode.ai.backend.services.licensing.facades.jba.JbaService
import com.jetbrains.vscode.ai.backend.services.licensing.facades.jba.details
import java.lang.invoke.MethodHandles
import kotlinx.coroutines.flow.Flow
import org.springframework.context.annotation.Lazy
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

private val LOG: AiaPlatformLogger = platformAccess.getLogger(MethodHandles.lookup().lookupClass().kotlin)

/**
 * The account as the activation sees it: the sign-in status of [JbaService], and its sign-in and
 * sign-out.
 */
@Component
@Lazy
@Profile("real")
class JbaUserRepositoryImpl(private val jbaService: JbaService) : JbaUserRepository {
  // A new flow chain is built on every access. Nulls are dropped and any non-authenticated status
  // becomes JbaUnauthenticated.
  override val authStatusFlow: Flow<JbaAuthStatus> get() = MappedFlow(FilteredFlow(jbaService.jbaStatus), this)

  override suspend fun logIn() {
    info(LOG, "Sign-in requested")
    jbaService.login()
  }

  override fun logOut() = jbaService.logout()

  fun toJbaAuthStatus(value: JbaAuthenticated): JbaAuthStatus {
    val details = value.details()
    // Without details the id is "" and the email null. The token always comes from jbAccount.
    return JbaAuthStatus.JbaAuthenticated(JbaUser(details?.id ?: "", details?.email, value.jbAccount.idToken))
  }
}
