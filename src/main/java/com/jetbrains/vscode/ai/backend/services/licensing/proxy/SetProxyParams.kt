package com.jetbrains.vscode.ai.backend.services.licensing.proxy

/**
 * Parameters for setting the proxy.
 */
data class SetProxyParams(
    val host: String,
    val port: Int,
    val username: String? = null,
    val password: String? = null,
    val nonProxyHosts: List<String>? = null,
    val scheme: String? = null,
)
