// Stand-in for the syntax library's token types (outside code); identity is their equality.
package fleet.com.intellij.psi.tree

class IElementType(val debugName: String) {
  override fun toString() = debugName
}
