/*
 * Binds BaseCheckErrorsCompletionCase to an injected SyntaxHandler, so each parse the base class
 * requests goes through that handler; nothing else is overridden.
 */
package ai.grazie.code.lsp.server.features.completion

import ai.grazie.code.lsp.server.features.SyntaxHandler
import fleet.com.jetbrains.lang.syntax.SyntaxNode

class DefaultCheckErrorsCompletionCase(
  originalContent: CharSequence,
  tokenNode: SyntaxNode,
  offset: Long,
  private val syntaxHandler: SyntaxHandler,
) : BaseCheckErrorsCompletionCase(originalContent, tokenNode, offset) {
  override fun parse(code: CharSequence): SyntaxNode = syntaxHandler.parse(code)
}
