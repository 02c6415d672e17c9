package com.jetbrains.vscode.ai.backend.services.textDocument

import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.lsp.server.services.LanguageId
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.Position
import java.net.URI
import java.nio.file.Path
import kotlin.io.path.extension

fun DocumentProvider.Position.toLspPosition(): Position = Position(line, column)

fun Position.toDocumentPosition(): DocumentProvider.Position = DocumentProvider.Position(line, character)

/**
 * Throws if the string is not a valid URI or its scheme has no installed file system provider.
 */
fun String.resolveAsURItoPath(): Path = Path.of(URI(this))

/**
 * Returns null for relative URIs and non-file schemes, but a malformed string still throws
 * URISyntaxException.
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
  // runBlocking blocks the calling thread until detection finishes.
  val language = runBlocking { JVMLanguageProvider.language(path) }

  val languageIdByName = LanguageId.byName(language.name)
  // The elvis binds to the else branch, so the extension lookup runs only when the name lookup
  // gives Unknown; Unknown from both yields null.
  val languageId = if(languageIdByName != LanguageId.Unknown) languageIdByName else null ?:
  LanguageId.byFileExtension(path.extension).let { if (it != LanguageId.Unknown) it else null }

  return languageId
}

fun Path.getLanguage(): LanguageId? {
  val language = runBlocking { JVMLanguageProvider.language(this@getLanguage) }

  val languageIdByName = LanguageId.byName(language.name)
  val languageId = if(languageIdByName != LanguageId.Unknown) languageIdByName else null ?:
  LanguageId.byFileExtension(this@getLanguage.extension).let { if (it != LanguageId.Unknown) it else null }

  return languageId
}
