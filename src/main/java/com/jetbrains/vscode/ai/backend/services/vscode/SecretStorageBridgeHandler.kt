/*
 * Declares the JSON-RPC notifications the peer sends under the secretStorage prefix: secret
 * changes and the initialized signal.
 */
package com.jetbrains.vscode.ai.backend.services.vscode

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment

@JsonSegment("secretStorage")
interface SecretStorageBridgeHandler {

    @JsonNotification("onDidChange")
    fun onDidChange(event: SecretStorageChangeEvent)

    @JsonNotification("initialized")
    fun initialized()
}
