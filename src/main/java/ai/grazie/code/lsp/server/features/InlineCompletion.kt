/*
 * Data classes for an inline completion request, with the document, the caret and an optional
 * trigger context, and for its answer, a list of items, each with the text to insert and
 * optionally a range and a command.
 */
package ai.grazie.code.lsp.server.features

import org.eclipse.lsp4j.Command
import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.Range
import org.eclipse.lsp4j.TextDocumentIdentifier

/** Why an inline completion was asked for (LSP 3.18). */
data class InlineCompletionContext(val triggerKind: Int, val selectedCompletionInfo: SelectedCompletionInfo? = null)

data class SelectedCompletionInfo(val range: Range, val text: String)

data class InlineCompletionParams(val textDocument: TextDocumentIdentifier, val position: Position, val context: InlineCompletionContext? = null)

data class InlineCompletionItem(val insertText: String, val filterText: String? = null, val range: Range? = null, val command: Command? = null)

data class InlineCompletionList(val items: List<InlineCompletionItem>)
