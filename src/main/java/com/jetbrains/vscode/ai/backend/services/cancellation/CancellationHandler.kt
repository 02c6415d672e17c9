/*
 * Declares the JSON-RPC request "/cancelRequest", which takes CancelParams and answers
 * asynchronously with a CancellationResult.
 */
package com.jetbrains.vscode.ai.backend.services.cancellation

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import java.util.concurrent.CompletableFuture

interface CancellationHandler {
    @JsonRequest("/cancelRequest")
    fun cancelRequest(params: CancelParams): CompletableFuture<CancellationResult>
}
