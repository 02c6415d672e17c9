package ai.grazie.code.lsp.server.features.completion

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode

/** A completion as it is inserted, and the check that cut it. */
data class CompletionResult(val insertText: String, val strategy: String)

/** Checks a completion for the place it goes to. */
interface CompletionCase {
  fun process(completion: String): CompletionResult
}

interface CompletionCaseFactory {
  fun createCompletionCase(originalContent: CharSequence, offset: Long): CompletionCase
}

/** Takes the completion as it is. */
class NoChecksCompletionCase(private val originalContent: CharSequence, private val offset: Long) : CompletionCase {
  override fun process(completion: String) = CompletionResult(completion, "none")
}

/** The leaf tokens of [code] with the completion inserted, within the inserted text. */
private fun SyntaxNode.insertedTokens(start: Int, length: Int) = walk().filter { it.children.isEmpty() && it.startOffset >= start && it.startOffset < start + length }

/**
 * Keeps the brackets of a completion balanced: it is cut before a bracket that closes one opened
 * before the caret, and before the first of its own brackets that it leaves open.
 */
abstract class BaseCheckBalanceCompletionCase(
  private val originalContent: CharSequence,
  private val tokenNode: SyntaxNode,
  private val offset: Long,
) : CompletionCase {
  abstract fun parse(code: CharSequence): SyntaxNode
  abstract fun createBalancePairs(): Map<IElementType, IElementType>

  override fun process(completion: String): CompletionResult {
    val start = offset.toInt()
    val pairs = createBalancePairs()
    val closers = pairs.entries.associate { it.value to it.key }
    val tree = parse(originalContent.substring(0, start) + completion + originalContent.substring(start))
    val open = ArrayDeque<SyntaxNode>()
    for (token in tree.insertedTokens(start, completion.length)) {
      when {
        token.type in pairs.keys -> open.addLast(token)
        token.type in closers.keys || token.isError && completion.getOrNull(token.startOffset - start) in CLOSING ->
          if (open.isNotEmpty() && pairs[open.last().type] == token.type) open.removeLast()
          else return CompletionResult(completion.substring(0, token.startOffset - start).trimEnd(), "balance")
      }
    }
    val cut = open.firstOrNull()?.startOffset?.minus(start) ?: return CompletionResult(completion, "balance")
    return CompletionResult(completion.substring(0, cut).trimEnd(), "balance")
  }

  private companion object {
    val CLOSING = setOf(')', ']', '}')
  }
}

/**
 * Keeps errors out: a completion that brings syntax errors into the inserted text is cut back line
 * by line until it brings none, or dropped.
 */
abstract class BaseCheckErrorsCompletionCase(
  private val originalContent: CharSequence,
  private val tokenNode: SyntaxNode,
  private val offset: Long,
) : CompletionCase {
  abstract fun parse(code: CharSequence): SyntaxNode

  override fun process(completion: String): CompletionResult {
    val start = offset.toInt()
    val knownErrors = tokenNode.walk().count { it.isError }
    var lines = completion.split('\n')
    while (lines.isNotEmpty()) {
      val candidate = lines.joinToString("\n")
      val tree = parse(originalContent.substring(0, start) + candidate + originalContent.substring(start))
      val newErrors = tree.insertedTokens(start, candidate.length).any { it.isError } || tree.walk().count { it.isError } > knownErrors
      if (!newErrors) return CompletionResult(candidate, "errors")
      lines = lines.dropLast(1)
    }
    return CompletionResult("", "errors")
  }
}

