/*
 * Contract for producing one inline completion suggestion for a request, or null when none is
 * offered, given a cancellation token.
 */
package com.jetbrains.vscode.ai.backend.services.textDocument

import ai.grazie.code.lsp.server.features.CancellationToken
import ai.grazie.code.lsp.server.features.InlineCompletionItem
import ai.grazie.code.lsp.server.features.InlineCompletionParams

interface DocumentCompletionHandler {
    suspend fun inlineCompletion(params: InlineCompletionParams, cancellationToken: CancellationToken): InlineCompletionItem?
}
