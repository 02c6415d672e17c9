/*
 * A text-document LSP service extended with inline completion and per-language service
 * registration; the JSON segment annotation makes lsp4j expose its methods under the textDocument/
 * prefix, such as textDocument/inlineCompletion.
 */
package com.jetbrains.vscode.ai.backend.services.textDocument

import ai.grazie.code.lsp.server.features.InlineCompletionItem
import ai.grazie.code.lsp.server.features.InlineCompletionList
import ai.grazie.code.lsp.server.features.InlineCompletionParams
import ai.grazie.code.lsp.server.services.LanguageId
import ai.grazie.code.lsp.server.services.LanguageService
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment
import org.eclipse.lsp4j.services.TextDocumentService
import java.util.concurrent.CompletableFuture

@JsonSegment(TEXT_DOCUMENT_PREFIX)
interface EnrichedTextDocumentService : TextDocumentService {
    fun addLanguageService(language: LanguageId, service: LanguageService)
    /**
     * The result follows the LSP shape: either a bare item list or a list object.
     */
    fun inlineCompletion(params: InlineCompletionParams): CompletableFuture<Either<List<InlineCompletionItem>, InlineCompletionList>>
}
