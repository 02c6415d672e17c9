/*
 * Declares the calls sent to the peer under the secretStorage prefix. Delete and store are
 * notifications with no reply, while get is a request whose answer arrives as a future.
 */
package com.jetbrains.vscode.ai.backend.services.vscode

import java.util.concurrent.CompletableFuture
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment

@JsonSegment("secretStorage")
interface SecretStorageBridgeProxy {
    @JsonNotification("delete")
    fun delete(request: SecretStorageDeleteRequest)

    @JsonRequest("get")
    fun get(request: SecretStorageGetRequest): CompletableFuture<SecretStorageGetResponse>

    @JsonNotification("store")
    fun store(request: SecretStorageStoreRequest)
}
