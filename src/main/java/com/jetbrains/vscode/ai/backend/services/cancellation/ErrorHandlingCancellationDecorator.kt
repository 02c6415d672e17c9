/*
 * Wraps another CancellationHandler, running each cancelRequest call inside withErrorHandling from
 * BaseErrorHandlingDecorator. @Primary makes Spring choose this decorator wherever a
 * CancellationHandler is injected. Exceptions from the delegate, such as an unsupported method,
 * arise inside that block.
 */
package com.jetbrains.vscode.ai.backend.services.cancellation

import ai.grazie.code.lsp.server.services.delegate.BaseErrorHandlingDecorator
import org.springframework.context.annotation.Primary
import org.springframework.stereotype.Component
import java.util.concurrent.CompletableFuture

@Component
@Primary
class ErrorHandlingCancellationDecorator(private val delegate: CancellationHandler) : BaseErrorHandlingDecorator(),
    CancellationHandler {

    override fun cancelRequest(params: CancelParams): CompletableFuture<CancellationResult> {
        return withErrorHandling { delegate.cancelRequest(params) }
    }
}
