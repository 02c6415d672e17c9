/*
 * Creates a case from only the content and offset, so no parsing happens and no SyntaxHandler is
 * needed.
 */
package ai.grazie.code.lsp.server.features.completion

class NoChecksCompletionCaseFactory : CompletionCaseFactory {
  override fun createCompletionCase(originalContent: CharSequence, offset: Long): CompletionCase {
    return NoChecksCompletionCase(originalContent, offset)
  }
}
