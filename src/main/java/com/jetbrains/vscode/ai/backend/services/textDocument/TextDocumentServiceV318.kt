/*
 * Declares an lsp4j JSON-RPC request that resolves inline completion suggestions asynchronously
 * through a CompletableFuture.
 */
package com.jetbrains.vscode.ai.backend.services.textDocument

import ai.grazie.code.lsp.server.features.InlineCompletionItem
import ai.grazie.code.lsp.server.features.InlineCompletionList
import ai.grazie.code.lsp.server.features.InlineCompletionParams
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment
import java.util.concurrent.CompletableFuture

@JsonSegment("textDocument318")
interface TextDocumentServiceV318 {
  /**
   * lsp4j joins the segment and method names, so clients call textDocument318/inlineCompletion;
   * the result is either a bare item list or a list object.
   */
  @JsonRequest
  fun inlineCompletion(params: InlineCompletionParams): CompletableFuture<Either<List<InlineCompletionItem>, InlineCompletionList>>
}
