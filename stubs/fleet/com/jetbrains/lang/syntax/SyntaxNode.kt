// Stand-in for the syntax library's tree nodes (outside code).
package fleet.com.jetbrains.lang.syntax

import fleet.com.intellij.psi.tree.IElementType

class SyntaxNode(
  val type: IElementType,
  val startOffset: Int,
  val endOffset: Int,
  val children: List<SyntaxNode> = emptyList(),
  val isError: Boolean = false,
) {
  /** This node and all below it, in text order. */
  fun walk(): Sequence<SyntaxNode> = sequenceOf(this) + children.asSequence().flatMap { it.walk() }
}
