/*
 * Creates one error-checking completion case per request, parses the original content with the
 * shared SyntaxHandler, and passes both that tree and the handler to the case.
 */
package ai.grazie.code.lsp.server.features.completion

import ai.grazie.code.lsp.server.features.SyntaxHandler

class DefaultCheckErrorsCompletionCaseFactory(
  private val syntaxHandler: SyntaxHandler,
) : CompletionCaseFactory {
  override fun createCompletionCase(originalContent: CharSequence, offset: Long): CompletionCase {
    return DefaultCheckErrorsCompletionCase(originalContent, syntaxHandler.parse(originalContent), offset, syntaxHandler)
  }
}
