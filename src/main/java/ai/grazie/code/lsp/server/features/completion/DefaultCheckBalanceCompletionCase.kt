/*
 * Supplies the two hooks BaseCheckBalanceCompletionCase leaves open: parsing is delegated to the
 * injected SyntaxHandler, and the balance pairs come from the map handed in.
 */
package ai.grazie.code.lsp.server.features.completion

import ai.grazie.code.lsp.server.features.SyntaxHandler
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode

class DefaultCheckBalanceCompletionCase(
  originalContent: CharSequence,
  tokenNode: SyntaxNode,
  offset: Long,
  private val syntaxHandler: SyntaxHandler,
  private val balancePairs: Map<IElementType, IElementType>
) : BaseCheckBalanceCompletionCase(originalContent, tokenNode, offset) {
  /**
   * Each call parses the given code afresh through the shared handler; nothing is cached here.
   */
  override fun parse(code: CharSequence): SyntaxNode = syntaxHandler.parse(code)

  /**
   * Returns the constructor's map itself, not a copy, so later changes by its owner show up here.
   */
  override fun createBalancePairs(): Map<IElementType, IElementType> = balancePairs
}
