/*
 * Converts between LSP line-and-column positions and character offsets, and widens a selection so
 * that a rewrite covers whole lines and balanced brackets.
 */
package ai.grazie.code.lsp.server.features

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.TextRange
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.Range

fun Position.toOffset(text: CharSequence): Int = text.offsetOf(DocumentProvider.Position(line, character))

fun Int.toLspPosition(text: CharSequence): Position {
  val before = text.subSequence(0, coerceIn(0, text.length))
  val line = before.count { it == '\n' }
  return Position(line, before.length - (before.lastIndexOf('\n') + 1))
}

fun Range.toCETextRange(text: CharSequence): TextRange = TextRange(start.toOffset(text), end.toOffset(text))

fun TextRange.toLspRange(text: CharSequence): Range = Range(startOffset.toLspPosition(text), endOffset.toLspPosition(text))

/**
 * The selection widened to whole lines, and further until every bracket in it has its pair in it,
 * so that a rewrite replaces whole syntax nodes; null for an empty document.
 */
fun SyntaxHandler.findReasonableModificationRange(range: Range, text: CharSequence): Range? {
  if (text.isEmpty()) return null
  fun lineStart(offset: Int) = text.lastIndexOf('\n', offset - 1).let { if (offset == 0 || it < 0) 0 else it + 1 }
  fun lineEnd(offset: Int) = text.indexOf('\n', offset).let { if (it < 0) text.length else it + 1 }
  val selectionEnd = range.end.toOffset(text)
  var start = lineStart(range.start.toOffset(text))
  // A selection that ends just after a newline already ends on a line boundary; otherwise the end
  // moves past the next newline, or to the text's end.
  var end = if (selectionEnd > start && text[selectionEnd - 1] == '\n') selectionEnd else lineEnd(selectionEnd)
  // Maps each matched bracket's start to its partner's start, both ways; unmatched brackets get no
  // entry and never widen the range.
  val partners = mutableMapOf<Int, Int>()
  val open = ArrayDeque<fleet.com.jetbrains.lang.syntax.SyntaxNode>()
  for (token in parse(text).children) {
    if (token.type in BALANCE_PAIRS.keys) open.addLast(token)
    else if (token.type in BALANCE_PAIRS.values && open.isNotEmpty() && BALANCE_PAIRS[open.last().type] == token.type) {
      val opener = open.removeLast()
      partners[opener.startOffset] = token.startOffset
      partners[token.startOffset] = opener.startOffset
    }
  }
  do {
    // Repeats until no bracket inside has its partner outside. Each pass adds the partner's whole
    // line, which may bring new brackets in, so the loop runs to a fixed point.
    val outside = partners.entries.firstOrNull { (at, partner) -> at in start until end && partner !in start until end }
    outside?.let { (_, partner) ->
      start = minOf(start, lineStart(partner))
      end = maxOf(end, lineEnd(partner))
    }
  } while (outside != null)
  return TextRange(start, end).toLspRange(text)
}
