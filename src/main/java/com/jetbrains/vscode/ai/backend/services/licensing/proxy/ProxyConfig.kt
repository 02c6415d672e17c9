/*
 * Holds one proxy setup: host, port, optional credentials, hosts that bypass the proxy, and a
 * scheme defaulting to http.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.proxy

data class ProxyConfig(
    val host: String,
    val port: Int,
    val username: String? = null,
    val password: String? = null,
    val nonProxyHosts: List<String> = emptyList(),
    val scheme: String = "http"
)
