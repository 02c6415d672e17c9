/*
 * The same decorator pattern for TextDocumentServiceV318: all members forward to the wrapped
 * service by class delegation, and only inlineCompletion runs inside withErrorHandling. It is also
 * a @Primary Spring bean, so it is preferred when its own type is injected.
 */
package com.jetbrains.vscode.ai.backend.services.textDocument

import ai.grazie.code.lsp.server.features.InlineCompletionItem
import ai.grazie.code.lsp.server.features.InlineCompletionList
import ai.grazie.code.lsp.server.features.InlineCompletionParams
import ai.grazie.code.lsp.server.services.delegate.BaseErrorHandlingDecorator
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.springframework.context.annotation.Primary
import org.springframework.stereotype.Component
import java.util.concurrent.CompletableFuture

@Component
@Primary
class ErrorHandlingTextDocumentV318Decorator(
    private val delegate: TextDocumentServiceV318
) : TextDocumentServiceV318 by delegate, BaseErrorHandlingDecorator() {
    override fun inlineCompletion(params: InlineCompletionParams): CompletableFuture<Either<List<InlineCompletionItem>, InlineCompletionList>> =
        withErrorHandling {
            delegate.inlineCompletion(params)
        }
}
