/*
 * Routes LSP text-document traffic to per-language services and keeps an open-document store in
 * step with the editor. Open, change and close notifications turn the document URI into a file
 * path and pass the text or edits to LSPDocumentProvider. Inline-completion and code-action
 * requests first work out a LanguageId from the URI, then look up a LanguageService in a map that
 * addLanguageService must fill before those requests arrive. Top-level helpers convert positions
 * between LSP and document form and resolve URIs to paths and languages.
 */
package com.jetbrains.vscode.ai.backend.services.textDocument

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.lsp.server.features.CancellableCoroutineManager
import ai.grazie.code.lsp.server.features.CodeActionsHandler
import ai.grazie.code.lsp.server.features.InlineCompletionItem
import ai.grazie.code.lsp.server.features.InlineCompletionList
import ai.grazie.code.lsp.server.features.InlineCompletionParams
import ai.grazie.code.lsp.server.features.LSPDocumentProvider
import ai.grazie.code.lsp.server.services.LanguageId
import ai.grazie.code.lsp.server.services.LanguageService

import java.util.concurrent.CompletableFuture

import kotlinx.coroutines.runBlocking

import org.eclipse.lsp4j.CodeAction
import org.eclipse.lsp4j.CodeActionParams
import org.eclipse.lsp4j.Command
import org.eclipse.lsp4j.DidChangeTextDocumentParams
import org.eclipse.lsp4j.DidCloseTextDocumentParams
import org.eclipse.lsp4j.DidOpenTextDocumentParams
import org.eclipse.lsp4j.DidSaveTextDocumentParams
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification
import org.springframework.stereotype.Component
import ai.grazie.code.files.jvm.JVMLanguageProvider
import org.eclipse.lsp4j.Position
import java.net.URI
import java.nio.file.Path
import kotlin.io.path.extension

@Component
class TextDocumentServiceImpl(private val codeActionsHandler: CodeActionsHandler) : EnrichedTextDocumentService {

    /**
     * Keyed by language; registering a second service for the same LanguageId replaces the first.
     */
    private val languageServices = mutableMapOf<LanguageId, LanguageService>()
    private val coroutineManager = CancellableCoroutineManager

    override fun addLanguageService(language: LanguageId, service: LanguageService) {
        languageServices[language] = service
    }

    override fun inlineCompletion(params: InlineCompletionParams): CompletableFuture<Either<List<InlineCompletionItem>, InlineCompletionList>> {
        val textDocumentUri = params.textDocument.uri
        // Null when the URI is not a file URI or no language is recognized; the null lookup finds
        // nothing, so the Unknown fallback applies.
        val language = getLanguage(textDocumentUri)
        // Fall back to the service registered for unknown languages
        val languageService = languageServices[language]
            ?: languageServices[LanguageId.Unknown]
        // With no service for either key, languageService is null and the future completes with an
        // empty list; otherwise the list holds at most the one returned item.
        return coroutineManager.createCancellableFuture { _, token ->
            val inlineCompletionItem = languageService?.completionHandler?.inlineCompletion(params, token)
            Either.forLeft(listOfNotNull(inlineCompletionItem))
        }
    }

    @JsonNotification
    override fun didOpen(params: DidOpenTextDocumentParams) {
        val uri = params.textDocument.uri
        // The store starts from the full text sent with the open notification.
        LSPDocumentProvider.openDocument(uri.resolveAsURItoPath(), params.textDocument.text)
    }

    @JsonNotification
    override fun didChange(params: DidChangeTextDocumentParams) {
        val uri = params.textDocument.uri
        val filePath = uri.resolveAsURItoPath()
        // Changes are applied in the order received, and runBlocking finishes each edit before the
        // next starts, so every later range is applied to the text left by the earlier ones.
        params.contentChanges.forEach {
            runBlocking {
                val range = it.range
                if (range != null) {
                    // LSP line/character pairs map field by field onto DocumentProvider positions.
                    val documentRange = DocumentProvider.DocumentRange(
                        DocumentProvider.Position(range.start.line, range.start.character),
                        DocumentProvider.Position(range.end.line, range.end.character)
                    )
                    LSPDocumentProvider.Edit.setText(filePath, it.text, documentRange)
                } else {
                    // Full document replacement
                    LSPDocumentProvider.Edit.setText(filePath, it.text)
                }
            }
        }
    }

    @JsonNotification
    override fun didClose(params: DidCloseTextDocumentParams) {
        val uri = params.textDocument.uri
        LSPDocumentProvider.closeDocument(uri.resolveAsURItoPath())
    }

    /**
     * Saving updates nothing, because the store already holds the text sent through didChange.
     */
    @JsonNotification
    override fun didSave(params: DidSaveTextDocumentParams) {
    }

    @JsonNotification
    override fun codeAction(params: CodeActionParams?): CompletableFuture<List<Either<Command, CodeAction>>>? {
        // Any exception from language lookup or the handler becomes a failed future instead of
        // being thrown to the caller.
        return try {
            if (params != null) {
                // Unlike inlineCompletion there is no Unknown fallback: a non-file URI, an
                // unrecognized language or an unregistered service all give an empty list.
                val language = getLanguage(params.textDocument.uri)
                    ?: return CompletableFuture.completedFuture(emptyList())
                val languageService = languageServices[language]
                    ?: return CompletableFuture.completedFuture(emptyList())
                CompletableFuture.completedFuture(
                    codeActionsHandler.codeActions(params, languageService).map { Either.forRight<Command, CodeAction>(it) }
                )
            } else {
                // A null request goes to the interface's default implementation.
                super.codeAction(params)
            }
        } catch (e: Exception) {
            CompletableFuture.failedFuture(e)
        }
    }

    companion object
}

fun DocumentProvider.Position.toLspPosition(): Position = Position(line, column)

fun Position.toDocumentPosition(): DocumentProvider.Position = DocumentProvider.Position(line, character)

/**
 * Throws when the string is not a valid URI or names a scheme with no installed file system.
 */
fun String.resolveAsURItoPath(): Path = Path.of(URI(this))

/**
 * A URI with no scheme, such as a relative path, or with a non-file scheme gives null instead of
 * throwing; a malformed string still throws from the URI constructor.
 */
fun String.tryResolveAsURItoPath(): Path? {
  val uri = URI(this)
  return if(uri.scheme != null)
    if(uri.scheme.equals("file", ignoreCase = true))
      Path.of(uri)
    else null
  else null
}

fun getLanguage(uri: String): LanguageId? {
  val path = uri.tryResolveAsURItoPath() ?: return null
  // Blocks the calling thread until the provider finishes detecting the language.
  val language = runBlocking { JVMLanguageProvider.language(path) }

  val languageIdByName = LanguageId.byName(language.name)
  // The extension lookup runs only when the name lookup gives Unknown; Unknown from both yields
  // null.
  return if (languageIdByName != LanguageId.Unknown) languageIdByName
  else LanguageId.byFileExtension(path.extension).let { if (it != LanguageId.Unknown) it else null }
}

/**
 * Follows the same name-then-extension rule as getLanguage(String), but starts from a path that is
 * already resolved, so it never returns null for the URI reasons.
 */
fun Path.getLanguage(): LanguageId? {
  val language = runBlocking { JVMLanguageProvider.language(this@getLanguage) }

  val languageIdByName = LanguageId.byName(language.name)
  return if (languageIdByName != LanguageId.Unknown) languageIdByName
  else LanguageId.byFileExtension(this@getLanguage.extension).let { if (it != LanguageId.Unknown) it else null }
}
