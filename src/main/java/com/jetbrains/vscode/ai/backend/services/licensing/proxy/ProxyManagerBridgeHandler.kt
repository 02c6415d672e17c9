/*
 * Declares the JSON-RPC notifications under the proxyManager segment, so the wire names are
 * proxyManager/initialized, proxyManager/setProxy and proxyManager/clearProxy.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.proxy

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment

@JsonSegment("proxyManager")
interface ProxyManagerBridgeHandler {
    @JsonNotification("initialized")
    fun initialized()

    /**
     * As a notification, setProxy sends no reply to the caller.
     */
    @JsonNotification("setProxy")
    fun setProxy(params: SetProxyParams)

    @JsonNotification("clearProxy")
    fun clearProxy()
}
