/*
 * Holds optional timeouts and log sink, a predicate over URL strings, and an optional SSL context
 * and proxy settings, the last two defaulting to null.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient

import com.jetbrains.vscode.ai.backend.services.licensing.proxy.ProxyConfig
import javax.net.ssl.SSLContext

internal data class AiaHttpClientConfig(
    val timeouts: AiaHttpClientTimeouts?,
    val logSink: AiaHttpClientCallLogSink?,
    val logUrlPredicate: (String) -> Boolean,
    val sslContext: SSLContext? = null,
    val proxyConfig: ProxyConfig? = null,
)
