/*
 * Builds one balance-checking completion case per request, and every case it creates shares the
 * same SyntaxHandler and balance-pair map.
 */
package ai.grazie.code.lsp.server.features.completion

import ai.grazie.code.lsp.server.features.SyntaxHandler
import fleet.com.intellij.psi.tree.IElementType

class DefaultCheckBalanceCompletionCaseFactory(
  private val syntaxHandler: SyntaxHandler,
  private val balancePairs: Map<IElementType, IElementType>
) : CompletionCaseFactory {
  override fun createCompletionCase(originalContent: CharSequence, offset: Long): CompletionCase {
    // Parses the whole original content before the case is built and passes that tree as
    // tokenNode, so each request costs at least one parse.
    return DefaultCheckBalanceCompletionCase(originalContent, syntaxHandler.parse(originalContent), offset, syntaxHandler, balancePairs)
  }
}
