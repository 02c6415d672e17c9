/*
 * Finds the declaration a selection points at and wraps streamed documentation text into a comment
 * for it. A regex on lines finds the declaration, and the syntax handler's brace tokens or Python
 * indentation find where it ends. findTarget stores the indent that transformComment uses, so
 * findTarget must run first on the same instance; called alone, transformComment uses an empty
 * indent.
 */
package ai.grazie.code.lsp.server.features

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.TextRange
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.Range

/** The declaration to document: its text, its name, and where the comment goes. */
data class DocumentationTarget(val range: TextRange, val id: String, val rangeToInsert: Range, val addNewlineAfter: Boolean)

/**
 * Finds the declaration a selection is on, and renders documentation text as that language's
 * comment at the declaration's indent: a block comment above it, or a docstring for Python.
 */
class DocumentationTargetSearchingSupportHandler(private val handler: SyntaxHandler) {
  private var indent = ""

  fun findTarget(text: CharSequence, selection: Range): DocumentationTarget {
    val lines = text.lines()
    // The first line at or after the selection's start line that looks like a declaration; the
    // search never goes upward.
    val lineIndex = (selection.start.line until lines.size).firstOrNull { DECLARATION.containsMatchIn(lines[it]) }
      ?: throw IllegalArgumentException("No declaration to document at line ${selection.start.line + 1}")
    val line = lines[lineIndex]
    val id = DECLARATION.find(line)!!.groupValues[2]
    val lineStart = Position(lineIndex, 0).toOffset(text)
    val tokens = handler.parse(text).children
    val end = if (handler.language == Language.python) {
      // A Python body ends at the next non-blank line indented no deeper than the declaration, or
      // at the text's end; a tab counts as four columns.
      val declarationIndent = line.indentLength()
      ((lineIndex + 1) until lines.size).firstOrNull { lines[it].isNotBlank() && lines[it].indentLength() <= declarationIndent }
        ?.let { Position(it, 0).toOffset(text) } ?: text.length
    } else {
      // Other languages end at the brace that closes the first opening brace from the declaration
      // line on; with no brace, or none that closes, the end is the declaration line's end.
      val brace = tokens.firstOrNull { it.type == SyntaxTokens.LBRACE && it.startOffset >= lineStart }
      var depth = 0
      tokens.filter { brace != null && it.startOffset >= brace.startOffset }.firstOrNull {
        if (it.type == SyntaxTokens.LBRACE) depth++
        if (it.type == SyntaxTokens.RBRACE) depth--
        depth == 0
      }?.endOffset ?: lineStart + line.length
    }
    return if (handler.language == Language.python) {
      // A docstring goes on the line below, one level deeper; other comments go above the
      // declaration line, at its indent.
      indent = " ".repeat(line.indentLength() + 4)
      DocumentationTarget(TextRange(lineStart, end), id, Range(Position(lineIndex + 1, 0), Position(lineIndex + 1, 0)), true)
    } else {
      indent = line.takeWhile { it == ' ' || it == '\t' }
      DocumentationTarget(TextRange(lineStart, end), id, Range(Position(lineIndex, 0), Position(lineIndex, 0)), true)
    }
  }

  /** The documentation text as a comment, emitted line by line as the text arrives. */
  fun transformComment(text: Flow<String>): Flow<String> = flow {
    val python = handler.language == Language.python
    emit(if (python) "$indent\"\"\"\n" else "$indent/**\n")
    val line = StringBuilder()
    // A blank line becomes a bare asterisk, because trimEnd removes the trailing space.
    suspend fun emitLine() = emit(if (python) "$indent$line\n" else "$indent * $line".trimEnd() + "\n")
    text.collect { chunk ->
      for (c in chunk) {
        if (c == '\n') emitLine().also { line.clear() } else line.append(c)
      }
    }
    // A last line without a newline is still emitted; a blank one is dropped.
    if (line.isNotBlank()) emitLine()
    emit(if (python) "$indent\"\"\"" else "$indent */")
  }

  private fun String.indentLength() = takeWhile { it == ' ' || it == '\t' }.sumOf { if (it == '\t') 4 else 1 }

  private companion object {
    val DECLARATION = Regex("\\b(fun|class|interface|object|def|void|val|var|enum)\\s+(?:[\\w<>?,. ]+\\s+)??([A-Za-z_]\\w*)\\s*[(:<{=]?")
  }
}
