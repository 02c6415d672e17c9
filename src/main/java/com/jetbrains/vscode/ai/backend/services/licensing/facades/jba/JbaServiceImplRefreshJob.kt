/*
 * Refreshes the stored JBA OAuth session by posting the saved refresh token to the configured
 * token endpoint and storing the returned account in the repository. newJob runs one refresh, then
 * clears service.refreshJob under the service's refreshMutex so that another refresh can be
 * started. If the refresh fails, the error is logged and the stored session is removed only once
 * its expiry plus trustPeriod has passed.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.facades.jba

import com.intellij.ml.llm.activation.platform.info
import com.intellij.ml.llm.activation.platform.trace
import com.jetbrains.vscode.ai.backend.services.Repository
import com.jetbrains.vscode.ai.backend.services.get
import com.jetbrains.vscode.ai.backend.services.set
import com.jetbrains.vscode.ai.backend.services.licensing.EnvironmentService
import com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.error
import io.ktor.client.HttpClient
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.url
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.Parameters
import io.ktor.http.isSuccess
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock

internal class JbaServiceImplRefreshJob(
    private val repository: Repository<JbaAuthenticated?>,
    private val service: JbaServiceImpl,
) {
    /**
     * The finally block resets refreshJob whether refreshJba completes, returns early or throws.
     */
    suspend fun newJob() {
        try {
            refreshJba()
        } finally {
            service.refreshMutex.withLock {
                service.refreshJob = null
            }
        }
    }

    private suspend fun refreshJba() {
        try {
            // With nothing stored there is nothing to refresh. If the environment state is not Ok,
            // the refresh is also skipped without logging.
            val initial = repository.get() ?: return
            (service.environmentService.state.value as? EnvironmentService.State.Ok)?.let { state ->
                val oauth = state.jbaXmlConfig.oauth
                // The same request id goes out as a header and is kept in the new stored entry.
                val requestId = initial.requestId
                LOG.info("X-Request-Id: $requestId")
                val client = HttpClient()
                val response = client.post {
                    method = HttpMethod.Post
                    url(oauth.tokenEndpoint)
                    headers { addRequestHeaders(requestId) }
                    setBody(FormDataContent(Parameters.build {
                        append("grant_type", "refresh_token")
                        append("refresh_token", initial.jbAccount.refreshToken)
                        append("client_id", oauth.clientId)
                    }))
                }
                val body = response.bodyAsText()
                // A failed response body is parsed as an OAuth error and rethrown, so the catch
                // block below applies the trust-period check.
                if (!response.status.isSuccess()) {
                    val oAuthError = json.decodeFromString<OAuthError>(body)
                    throw IllegalStateException("${oAuthError.code} ${oAuthError.description}")
                }
                val jbAccount = json.decodeFromString<JBAccount>(body)
                // The new entry is stamped with the current time and keeps the previous
                // environment and request id.
                repository.set(
                    JbaAuthenticated(
                        Clock.System.now(),
                        initial.environment,
                        jbAccount,
                        requestId
                    )
                )
                LOG.trace("jba was refreshed")
            }
        } catch (e: Exception) {
            // HTTP failures, network errors and parse errors all end up here.
            LOG.error(e)
            // The stored token survives failed refreshes until the trust period after its expiry has passed
            if (Clock.System.now() > (repository.get() as JbaAuthenticated).expires() + trustPeriod) {
                LOG.info("Trust period expired. JBA token will be removed")
                repository.set(null)
            }
        }
    }

    private fun HeadersBuilder.addRequestHeaders(requestId: String?) {
        append(HttpHeaders.Accept, "application/json")
        append(HttpHeaders.ContentType, "application/x-www-form-urlencoded")
        // The X-Request-Id header is left out when requestId is null.
        requestId?.let { append("X-Request-Id", it) }
    }
}
