/*
 * Hands out Grazie URL resolvers and API gateway clients that all share one HTTP client. That
 * client is built from the call log sink, the certificate manager's SSL context and the current
 * proxy config, and it is held in a state flow. A coroutine launched in the given scope swaps in a
 * fresh client whenever the proxy state changes. Each factory method reads whichever client is
 * current at the moment it is called.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.grazie

import ai.grazie.api.gateway.client.DefaultUrlResolver
import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.api.gateway.client.UrlResolver
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.model.cloud.AuthType

import com.intellij.ml.llm.activation.data.model.GrazieAuthData
import com.intellij.ml.llm.activation.data.model.GrazieAuthOrigin
import com.intellij.ml.llm.activation.data.model.SimpleHttpHeaders
import com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient.AiaHttpClientCallLogSink
import com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient.AiaHttpClientConfigManager
import com.jetbrains.vscode.ai.backend.services.licensing.proxy.ProxyConfig
import com.jetbrains.vscode.ai.backend.services.licensing.proxy.ProxyManager
import com.jetbrains.vscode.ai.backend.services.licensing.ssl.CertificateManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import org.springframework.context.annotation.Lazy
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

/**
 * The bean is created only on first use, and only under the "real" Spring profile.
 */
@Lazy
@Component
@Profile("real")
class GrazieApiGatewayClientProviderImpl(
    cs: CoroutineScope,
    private val logSink: AiaHttpClientCallLogSink,
    private val certificateManager: CertificateManager,
    private val proxyManager: ProxyManager
) : GrazieApiGatewayClientProvider {

    /**
     * This is the writable holder of the current client, and only this class replaces its value.
     */
    private val _httpClientFlow: MutableStateFlow<SuspendableHTTPClient>
    private val httpClientFlow: StateFlow<SuspendableHTTPClient>

    init {
        // Seeding the flow here means the factory methods have a client from construction onward,
        // even before the launched coroutine runs.
        _httpClientFlow = MutableStateFlow(createHttpClient(proxyManager.config))
        httpClientFlow = _httpClientFlow

        // Rebuild the HTTP client whenever the proxy state changes
        cs.launch {
            // collectLatest cancels an unfinished rebuild when a newer state arrives. The emitted
            // value is ignored, and the config is read again from the manager.
            proxyManager.state.collectLatest {
                val newConfig = proxyManager.config
                val newClient = createHttpClient(newConfig)
                _httpClientFlow.value = newClient
            }
        }
    }

    /**
     * This is read on every factory call and never cached, so new resolvers and clients get the
     * latest proxy setup.
     */
    private val currentHttpClient: SuspendableHTTPClient
        get() = httpClientFlow.value

    private fun createHttpClient(proxyConfig: ProxyConfig?): SuspendableHTTPClient {

        val config = AiaHttpClientConfigManager.configureFor(
            AiaHttpClientConfigManager.ConfigTarget.TargetGrazie,
            logSink,
            certificateManager.sslContext,
            proxyConfig
        )

        return GrazieHttpClientUtil.createHttpClient(config)
    }

    override fun urlResolver(configJsonUrl: String): UrlResolver =
        DefaultUrlResolver(configJsonUrl, currentHttpClient)

    /**
     * Empty headers mean this client adds no credentials of its own.
     */
    override fun unauthorizedApiClient(apiUrl: String): SuspendableAPIGatewayClient =
        SuspendableAPIGatewayClient(
            apiUrl,
            GrazieHttpClientUtil.withCloudAuth(currentHttpClient, SimpleHttpHeaders.empty()),
        )

    /**
     * Auth data from a dev application is sent as application auth, and every other origin is sent
     * as user auth.
     */
    override fun authorizedApiClient(apiUrl: String, authData: GrazieAuthData) =
        SuspendableAPIGatewayClient(
            apiUrl,
            GrazieHttpClientUtil.withCloudAuth(currentHttpClient, authData.requestHeaders),
            if (authData.origin == GrazieAuthOrigin.AuthDevApplication) AuthType.Application else AuthType.User
        )
}
