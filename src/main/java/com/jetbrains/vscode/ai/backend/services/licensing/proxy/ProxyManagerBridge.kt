/*
 * Turns client proxy notifications into ProxyConfig values and hands them to the injected
 * ProxyManager, which holds the resulting state.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.proxy

import org.springframework.stereotype.Component

@Component
class ProxyManagerBridge(private val proxyManager: ProxyManager) : ProxyManagerBridgeHandler {
    override fun initialized() {
        // noop
    }

    override fun setProxy(params: SetProxyParams) {
        val config = ProxyConfig(
            host = params.host,
            port = params.port,
            username = params.username?.takeIf { it.isNotBlank() },
            password = params.password?.takeIf { it.isNotBlank() },
            nonProxyHosts = params.nonProxyHosts ?: emptyList(),
            scheme = params.scheme ?: "http"
        )
        proxyManager.update(config)
    }

    override fun clearProxy() {
        proxyManager.clear()
    }
}
