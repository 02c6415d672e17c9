/*
 * Spring component that answers the versioned inline completion request by passing its parameters
 * to EnrichedTextDocumentService and returning that service's future directly.
 */
package com.jetbrains.vscode.ai.backend.services.textDocument

import ai.grazie.code.lsp.server.features.InlineCompletionParams
import org.springframework.stereotype.Component

@Component
class TextDocumentServiceV318Impl(private val textDocumentService: EnrichedTextDocumentService) : TextDocumentServiceV318 {
  override fun inlineCompletion(params: InlineCompletionParams) = textDocumentService.inlineCompletion(params)
}
