package com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient

import com.jetbrains.vscode.ai.backend.services.licensing.proxy.ProxyConfig
import javax.net.ssl.SSLContext

/**
 * Centralized configuration for HTTP clients
 */
internal object AiaHttpClientConfigManager {

    /**
     * Different types of HTTP client targets with their specific configurations
     */
    internal enum class ConfigTarget(internal val configStub: AiaHttpClientConfig) {
        /**
         * TargetGrazie: Grazie endpoints
         */
        TargetGrazie(
            AiaHttpClientConfig(
                timeouts = AiaHttpClientTimeouts.TimeoutNormal,
                logSink = null, // provide log sink later
                logUrlPredicate = { url -> url.contains("/chat/stream") || url.contains("/task/stream") }
            )
        ),

        /**
         * TargetOllama: Ollama endpoints
         */
        TargetOllama(
            AiaHttpClientConfig(
                timeouts = AiaHttpClientTimeouts.TimeoutInfinite,
                logSink = null, // provide log sink later
                logUrlPredicate = { url -> url.contains("/api/chat") }
            )
        ),

        /**
         * TargetLMStudio: LM Studio endpoints
         */
        TargetLMStudio(
            AiaHttpClientConfig(
                timeouts = AiaHttpClientTimeouts.TimeoutInfinite,
                logSink = null, // provide log sink later
                logUrlPredicate = { url -> url.contains("/v") }
            )
        );
    }

    /**
     * Use this rather than configStub directly, since every stub has a null logSink. proxyConfig
     * is optional.
     */
    fun configureFor(target: ConfigTarget, logSink: AiaHttpClientCallLogSink, sslContext: SSLContext, proxyConfig: ProxyConfig? = null): AiaHttpClientConfig {
        // copy leaves the shared enum stub unchanged and keeps its timeouts and URL predicate. For
        // example, TargetOllama stays infinite-timeout and logs only URLs containing "/api/chat".
        return target.configStub.copy(
            logSink = logSink,
            sslContext = sslContext,
            proxyConfig = proxyConfig
        )
    }
}
