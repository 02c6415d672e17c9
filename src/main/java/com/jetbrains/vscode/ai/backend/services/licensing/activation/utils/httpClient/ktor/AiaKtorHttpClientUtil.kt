/*
 * Builds Ktor HTTP clients on the JDK Java engine from an AiaHttpClientConfig, applying only the
 * settings that are non-null. The SSL context and proxy settings go to the underlying
 * java.net.http builder, and timeouts install the HttpTimeout plugin. A log sink installs the
 * Logging plugin, whose text output is parsed into call events and passed to the sink. Per
 * request, that plugin checks the sink's enabled flag and then the config's URL predicate.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient.ktor

import com.intellij.ml.llm.activation.platform.util.isSensitiveHttpHeader
import com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient.AiaHttpClientCallEvent
import com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient.AiaHttpClientCallLogSink
import com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient.AiaHttpClientConfig
import com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient.AiaHttpClientTimeouts
import com.jetbrains.vscode.ai.backend.services.licensing.proxy.ProxyConfig
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.java.Java
import io.ktor.client.engine.java.JavaHttpConfig
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.HttpTimeoutConfig
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.LoggingConfig
import io.ktor.client.request.HttpRequestBuilder
import java.net.Authenticator
import java.net.InetSocketAddress
import java.net.PasswordAuthentication
import java.net.ProxySelector
import javax.net.ssl.SSLContext

internal object AiaKtorHttpClientUtil {
    /**
     * Each call builds a new client, which the caller then owns.
     */
    fun httpClient(config: AiaHttpClientConfig): HttpClient = HttpClient(Java) {
        configureClient(config)
    }

    private fun HttpClientConfig<JavaHttpConfig>.configureClient(config: AiaHttpClientConfig) {
        // Each optional setting is skipped when null, so a config with every field null yields a
        // plain Java-engine client.
        config.sslContext?.let {
            engine {
                configureSslEngine(it)
            }
        }
        config.proxyConfig?.let {
            engine {
                configureProxyEngine(it)
            }
        }
        config.timeouts?.let {
            install(HttpTimeout) {
                applyTimeouts(it)
            }
        }
        config.logSink?.let { logSink ->
            install(Logging) {
                configureLogging(logSink, config)
            }
        }
    }

    private fun LoggingConfig.configureLogging(logSink: AiaHttpClientCallLogSink, config: AiaHttpClientConfig) {
        logger = KtorHttpClientLogger { logCallEvent(logSink, it) }
        // ALL makes the plugin log headers and bodies, so sensitive header values are masked by
        // sanitizeHeader before they reach the logger.
        level = LogLevel.ALL
        sanitizeHeader { isSensitiveHeader(it) }

        // The filter runs for each request, and returning false skips logging for that whole call.
        filter {
            logSink.shouldLogRequest(config, it)
        }
    }

    private fun AiaHttpClientCallLogSink.shouldLogRequest(
        config: AiaHttpClientConfig,
        request: HttpRequestBuilder,
    ): Boolean {
        // Checked before the URL predicate, so the URL string is not built while logging is off.
        if (!isLogEnabled()) return false
        return config.logUrlPredicate(request.url.buildString())
    }

    private fun isSensitiveHeader(key: String): Boolean {
        return isSensitiveHttpHeader(key)
    }

    private fun logCallEvent(logSink: AiaHttpClientCallLogSink, event: AiaHttpClientCallEvent) {
        logSink.log(event)
    }

    private fun JavaHttpConfig.configureSslEngine(context: SSLContext) {
        config {
            sslContext(context)
        }
    }

    private fun JavaHttpConfig.configureProxyEngine(proxyConfig: ProxyConfig) {
        config {
            applyProxySettings(proxyConfig)
        }
    }

    private fun java.net.http.HttpClient.Builder.applyProxySettings(config: ProxyConfig) {
        // ProxySelector.of sends every request through this one host and port, with no bypass
        // list.
        proxy(ProxySelector.of(InetSocketAddress(config.host, config.port)))
        // Credentials are set only when both username and password are present. Otherwise the
        // proxy is used without authentication.
        if (config.username != null && config.password != null) {
            authenticator(object : Authenticator() {
                override fun getPasswordAuthentication(): PasswordAuthentication? {
                    // Returning null for server challenges keeps the proxy credentials from being
                    // sent to the target servers.
                    return if (requestorType == Authenticator.RequestorType.PROXY) {
                        PasswordAuthentication(config.username, config.password.toCharArray())
                    } else {
                        null
                    }
                }
            })
        }
    }

    private fun HttpTimeoutConfig.applyTimeouts(timeouts: AiaHttpClientTimeouts) {
        // Durations are cut to whole milliseconds, so 1.5 ms becomes 1.
        requestTimeoutMillis = timeouts.request.inWholeMilliseconds
        connectTimeoutMillis = timeouts.connect.inWholeMilliseconds
        socketTimeoutMillis = timeouts.socket.inWholeMilliseconds
    }
}
