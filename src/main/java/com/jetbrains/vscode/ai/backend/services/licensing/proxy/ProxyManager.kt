/*
 * Keeps the current proxy setup in an observable state flow, and exposes a selector and
 * authenticator for network clients to use.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.proxy

import java.net.Authenticator
import java.net.ProxySelector

import kotlinx.coroutines.flow.StateFlow

interface ProxyManager {
    val state: StateFlow<ProxyState>
    /**
     * Null whenever the state is anything other than Configured.
     */
    val config: ProxyConfig? get() = (state.value as? ProxyState.Configured)?.config

    val proxySelector: ProxySelector
    val authenticator: Authenticator

    fun update(config: ProxyConfig?)
    /**
     * Clearing is simply an update with null.
     */
    fun clear() = update(null)
}
