/*
 * A Spring bean that stands in for an EnrichedTextDocumentService: Kotlin class delegation
 * forwards every member to the wrapped service, and only documentSymbol, inlineCompletion and
 * codeAction are routed through withErrorHandling from the base decorator. @Primary makes Spring
 * choose this bean when several candidates of the type exist.
 */
package com.jetbrains.vscode.ai.backend.services.textDocument

import ai.grazie.code.lsp.server.features.InlineCompletionItem
import ai.grazie.code.lsp.server.features.InlineCompletionList
import ai.grazie.code.lsp.server.features.InlineCompletionParams
import ai.grazie.code.lsp.server.services.delegate.BaseErrorHandlingDecorator
import org.eclipse.lsp4j.CodeAction
import org.eclipse.lsp4j.CodeActionParams
import org.eclipse.lsp4j.Command
import org.eclipse.lsp4j.DocumentSymbol
import org.eclipse.lsp4j.DocumentSymbolParams
import org.eclipse.lsp4j.SymbolInformation
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.springframework.context.annotation.Primary
import org.springframework.stereotype.Component
import java.util.concurrent.CompletableFuture

@Component
@Primary
class ErrorHandlingTextDocumentDecorator(
    private val delegate: EnrichedTextDocumentService,
) : EnrichedTextDocumentService by delegate, BaseErrorHandlingDecorator() {

    /**
     * Each override calls the same delegate that the class delegation uses, so only the wrapping
     * differs from the default forwarding.
     */
    override fun documentSymbol(params: DocumentSymbolParams): CompletableFuture<List<Either<SymbolInformation, DocumentSymbol>>> =
        withErrorHandling {
            delegate.documentSymbol(params)
        }

    override fun inlineCompletion(params: InlineCompletionParams): CompletableFuture<Either<List<InlineCompletionItem>, InlineCompletionList>> =
        withErrorHandling {
            delegate.inlineCompletion(params)
        }

    /**
     * The nullable parameter is handed to the delegate as it is.
     */
    override fun codeAction(params: CodeActionParams?): CompletableFuture<List<Either<Command, CodeAction>>>? =
        withErrorHandling {
            delegate.codeAction(params)
        }
}
