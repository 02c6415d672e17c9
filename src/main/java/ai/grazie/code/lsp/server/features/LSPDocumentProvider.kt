package ai.grazie.code.lsp.server.features

import ai.grazie.code.files.model.DocumentProvider
import java.net.URI
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import kotlin.io.path.readText

/**
 * The documents open in the editor, with the edits the client syncs; a file that is not open is
 * read from disk.
 */
object LSPDocumentProvider : DocumentProvider {
  private val documents = ConcurrentHashMap<URI, String>()

  val openedFiles: Set<URI> get() = documents.keys

  fun openDocument(path: Path, text: String) {
    documents[path.toUri()] = text
  }

  fun closeDocument(path: Path) {
    documents.remove(path.toUri())
  }

  override suspend fun getText(path: Path): CharSequence = documents[path.toUri()] ?: path.readText()

  object Edit {
    /** Replaces the text of [range] with [text]. */
    suspend fun setText(path: Path, text: String, range: DocumentProvider.DocumentRange) {
      documents.compute(path.toUri()) { _, current ->
        val content = current ?: ""
        val start = content.offsetOf(range.start)
        val end = content.offsetOf(range.end)
        content.substring(0, start) + text + content.substring(end)
      }
    }

    suspend fun setText(path: Path, text: String) {
      documents[path.toUri()] = text
    }
  }
}

suspend fun LSPDocumentProvider.charsByPath(path: Path): CharSequence = getText(path)

/** The offset of a line and column, clamped to the text. */
fun CharSequence.offsetOf(position: DocumentProvider.Position): Int {
  var offset = 0
  repeat(position.line) {
    val newline = indexOf('\n', offset)
    if (newline < 0) return length
    offset = newline + 1
  }
  val lineEnd = indexOf('\n', offset).let { if (it < 0) length else it }
  return (offset + position.column).coerceAtMost(lineEnd)
}
