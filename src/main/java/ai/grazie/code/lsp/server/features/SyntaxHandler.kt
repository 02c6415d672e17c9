/*
 * Defines bracket, string, comment and identifier token types, and a single-pass lexer that turns
 * source text into a flat list of these tokens under one file node. Brackets are matched with a
 * stack while lexing: a closer without its opener becomes an error node, and openers still
 * unclosed at the end get error copies. Other code reads BALANCE_PAIRS to match brackets itself.
 */
package ai.grazie.code.lsp.server.features

import ai.grazie.code.files.model.Language
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/** The token types of the lexer-level syntax trees. */
object SyntaxTokens {
  val FILE = IElementType("FILE")
  val LPAREN = IElementType("LPAREN")
  val RPAREN = IElementType("RPAREN")
  val LBRACKET = IElementType("LBRACKET")
  val RBRACKET = IElementType("RBRACKET")
  val LBRACE = IElementType("LBRACE")
  val RBRACE = IElementType("RBRACE")
  val STRING = IElementType("STRING")
  val COMMENT = IElementType("COMMENT")
  val IDENTIFIER = IElementType("IDENTIFIER")
  val OTHER = IElementType("OTHER")
  val ERROR = IElementType("ERROR")
}

/** Each opening bracket with its closing one. */
val BALANCE_PAIRS: Map<IElementType, IElementType> =
  mapOf(SyntaxTokens.LPAREN to SyntaxTokens.RPAREN, SyntaxTokens.LBRACKET to SyntaxTokens.RBRACKET, SyntaxTokens.LBRACE to SyntaxTokens.RBRACE)

/** Parses the code of one language into a syntax tree. */
interface SyntaxHandler {
  val language: Language
  fun parse(code: CharSequence): SyntaxNode
}

/**
 * A lexer-level tree: brackets, strings, comments and identifiers under the file node, with error
 * nodes for unterminated strings and comments and for brackets without their pair.
 */
class LexerSyntaxHandler(override val language: Language) : SyntaxHandler {
  private val python = language == Language.python

  override fun parse(code: CharSequence): SyntaxNode {
    val tokens = mutableListOf<SyntaxNode>()
    val open = ArrayDeque<SyntaxNode>()
    val closers = BALANCE_PAIRS.entries.associate { it.value to it.key }
    var i = 0
    // Records a token from the current offset to end and moves the cursor there, so every branch
    // except whitespace advances through add.
    fun add(type: IElementType, end: Int, error: Boolean = false) = SyntaxNode(type, i, end, isError = error).also { tokens += it; i = end }
    while (i < code.length) {
      val c = code[i]
      when {
        c.isWhitespace() -> i++
        code.startsWith("//", i) && !python || c == '#' && python -> add(SyntaxTokens.COMMENT, code.indexOf('\n', i).let { if (it < 0) code.length else it })
        // An unterminated block comment turns the rest of the text into one error node.
        code.startsWith("/*", i) && !python -> code.indexOf("*/", i + 2).let { if (it < 0) add(SyntaxTokens.ERROR, code.length, true) else add(SyntaxTokens.COMMENT, it + 2) }
        c == '"' || c == '\'' -> {
          // Triple double quotes open a long string in any language, but triple single quotes only
          // in Python. For example, ''' in Kotlin is lexed as an empty string followed by a
          // one-quote string.
          val quote = if (code.startsWith("\"\"\"", i) || python && code.startsWith("'''", i)) code.substring(i, i + 3) else c.toString()
          val end = stringEnd(code, i + quote.length, quote)
          if (end < 0) add(SyntaxTokens.ERROR, code.length, true) else add(SyntaxTokens.STRING, end)
        }
        c.isLetter() || c == '_' -> add(SyntaxTokens.IDENTIFIER, (i until code.length).firstOrNull { !code[it].isLetterOrDigit() && code[it] != '_' } ?: code.length)
        else -> {
          val type = mapOf('(' to SyntaxTokens.LPAREN, ')' to SyntaxTokens.RPAREN, '[' to SyntaxTokens.LBRACKET, ']' to SyntaxTokens.RBRACKET, '{' to SyntaxTokens.LBRACE, '}' to SyntaxTokens.RBRACE)[c]
            ?: SyntaxTokens.OTHER
          // An unmatched closer becomes an error rather than a closer token, and the stack is not
          // popped.
          when (type) {
            in BALANCE_PAIRS.keys -> open.addLast(add(type, i + 1))
            in closers.keys -> if (open.lastOrNull()?.type == closers[type]) { open.removeLast(); add(type, i + 1) } else add(SyntaxTokens.ERROR, i + 1, true)
            else -> add(type, i + 1)
          }
        }
      }
    }
    // Openers still open at the end stay in the token list and also get an error node over the
    // same span, sorted in by start offset.
    val unclosed = open.map { SyntaxNode(SyntaxTokens.ERROR, it.startOffset, it.endOffset, isError = true) }
    return SyntaxNode(SyntaxTokens.FILE, 0, code.length, (tokens + unclosed).sortedBy { it.startOffset })
  }

  /** The offset after the closing [quote], or -1; a one-quote string ends at its line's end. */
  private fun stringEnd(code: CharSequence, from: Int, quote: String): Int {
    var i = from
    while (i < code.length) {
      // A backslash skips the next character, so an escaped quote does not close the string.
      if (code[i] == '\\') i += 2
      else if (code.startsWith(quote, i)) return i + quote.length
      else if (quote.length == 1 && code[i] == '\n') return -1
      else i++
    }
    return -1
  }
}
