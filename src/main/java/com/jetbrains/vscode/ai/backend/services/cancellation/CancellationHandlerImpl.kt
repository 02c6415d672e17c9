/*
 * Cancels a running streaming request. It checks the method name against
 * STREAMING_RESPONSE_METHODS, parses the UUID and passes it to CancellableCoroutineManager.cancel.
 * It then answers with an already completed result of true.
 */
package com.jetbrains.vscode.ai.backend.services.cancellation

import ai.grazie.code.lsp.server.features.CancellableCoroutineManager
import ai.grazie.code.lsp.server.features.STREAMING_RESPONSE_METHODS
import org.springframework.stereotype.Component
import java.util.UUID
import java.util.concurrent.CompletableFuture

@Component
open class CancellationHandlerImpl : CancellationHandler {
    private val coroutineManager = CancellableCoroutineManager

    override fun cancelRequest(params: CancelParams): CompletableFuture<CancellationResult> {
        val method = params.method
        val isSupported = method in STREAMING_RESPONSE_METHODS

        if (!isSupported) throw IllegalArgumentException("Unsupported cancellation method ${params.method}")

        // UUID.fromString throws IllegalArgumentException on malformed text, so nothing is
        // cancelled in that case.
        val uuid = UUID.fromString(params.params.uuid)

        coroutineManager.cancel(uuid)

        return CompletableFuture.completedFuture(CancellationResult(true))
    }
}
