/*
 * Maps the editor's languages to the library's Language values and builds one service for each.
 * Lookups by name or by extension fall back to Unknown when nothing matches. create returns four
 * entries. Kotlin, Java and Python each get a lexer syntax handler and completion whose cases
 * check bracket balance, while Unknown gets no syntax handler and no checks. All four share the
 * same two completion provider instances.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.files.model.Language
import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.features.BALANCE_PAIRS
import ai.grazie.code.lsp.server.features.LexerSyntaxHandler
import ai.grazie.code.lsp.server.features.SyntaxHandler
import ai.grazie.code.lsp.server.features.completion.DefaultCheckBalanceCompletionCaseFactory
import ai.grazie.code.lsp.server.features.completion.NoChecksCompletionCaseFactory
import ai.grazie.code.lsp.server.features.completion.providers.JetCompletionProvider
import ai.grazie.code.lsp.server.features.completion.providers.MellumCompletionProvider
import com.jetbrains.vscode.ai.backend.services.textDocument.DocumentCompletionHandler
import com.jetbrains.vscode.ai.backend.services.textDocument.TextDocumentHandler

/** The languages the editor's files are in, as the server tells them apart. */
enum class LanguageId(val language: Language) {
  Kotlin(Language.kotlin), Java(Language.java), Python(Language.python), Unknown(Language.unknown);

  companion object {
    /**
     * The match ignores case. Any name that matches no entry, the empty string included, gives
     * Unknown.
     */
    fun byName(name: String) = entries.firstOrNull { it.language.name.equals(name, ignoreCase = true) } ?: Unknown
    /**
     * The extension is lowercased before the lookup, so it matches only lowercase forms in
     * Language.extensions.
     */
    fun byFileExtension(extension: String) = entries.firstOrNull { extension.lowercase() in it.language.extensions } ?: Unknown
  }
}

/** What the server offers for one language: its syntax, and its inline completion. */
class LanguageService(val syntaxHandler: SyntaxHandler?, val completionHandler: DocumentCompletionHandler?) {
  companion object {
    /** A service for each parseable language, and one without syntax for any other file. */
    fun create(clients: Clients): Map<LanguageId, LanguageService> {
      // One list serves every language, so a provider's state, if any, is shared across all of
      // them.
      val providers = listOf(MellumCompletionProvider(), JetCompletionProvider())
      val parseable = listOf(LanguageId.Kotlin, LanguageId.Java, LanguageId.Python).associateWith { id ->
        val syntax = LexerSyntaxHandler(id.language)
        // The same syntax handler instance serves the service and the balance checks of its
        // completion.
        LanguageService(syntax, TextDocumentHandler(clients, id.language, DefaultCheckBalanceCompletionCaseFactory(syntax, BALANCE_PAIRS), providers))
      }
      // Adds Unknown to a new map; the parseable map itself is not changed.
      return parseable + (LanguageId.Unknown to LanguageService(null, TextDocumentHandler(clients, Language.unknown, NoChecksCompletionCaseFactory(), providers)))
    }
  }
}
