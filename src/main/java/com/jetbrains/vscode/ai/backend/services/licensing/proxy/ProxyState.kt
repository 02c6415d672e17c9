/*
 * A proxy configuration is either active or not set at all.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.proxy

sealed interface ProxyState {
    data class Configured(val config: ProxyConfig) : ProxyState

    object NotConfigured : ProxyState
}
