/*
 * Builds inline code completions. The document text is split at the caret and sent through the
 * first completion provider the client's task roster supports. The raw answer is then
 * postprocessed by a completion case and logged with its timing. A helper decides whether a
 * multiline completion may be requested, using the caret line and the next non-blank line.
 * Cancellation is checked before and after the provider request.
 */
package com.jetbrains.vscode.ai.backend.services.textDocument

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.features.CancellationToken
import ai.grazie.code.lsp.server.features.InlineCompletionItem
import ai.grazie.code.lsp.server.features.InlineCompletionParams
import ai.grazie.code.lsp.server.features.JetTaskParameters
import ai.grazie.code.lsp.server.features.LSPDocumentProvider
import ai.grazie.code.lsp.server.features.charsByPath
import ai.grazie.code.lsp.server.features.completion.CompletionCaseFactory
import ai.grazie.code.lsp.server.features.completion.CompletionResult
import ai.grazie.code.lsp.server.features.completion.providers.CompletionProvider
import ai.grazie.code.lsp.server.features.toOffset
import ai.grazie.utils.mpp.LoggerFactory
import ai.grazie.utils.mpp.MPPLogger
import org.eclipse.lsp4j.Range

/**
 * Used by the JSON segment annotation of the text-document service interface.
 */
const val TEXT_DOCUMENT_PREFIX = "textDocument"
/**
 * Only these languages can get a multiline request; for all others the flag is always false.
 */
val PARSEABLE_LANGUAGES = LanguageSet.of(Language.python, Language.kotlin, Language.java)

// A multiline completion fits when nothing but whitespace follows the caret on its line
// and the next non-blank line (if any) is indented less than the text before the caret.
fun isSuitableForMultiline(fileContents: CharSequence, offset: Int): Boolean {
    // Walks back from the caret until a line break; the last index reached is the start of the
    // caret's line, or null when the caret sits at a line start or the offset is 0.
    val indentationStartLine = (0 until offset).reversed().takeWhile { fileContents[it] !in "\r\n" }.lastOrNull()
    // This holds all the text before the caret on its line, not only its whitespace; only its
    // leading blanks are counted below.
    val currentLineIndentation = indentationStartLine?.let { fileContents.substring(it, offset) } ?: ""

    val postOffsetText = fileContents.substring(offset)
    // True when the rest of the caret's line holds non-whitespace text; an empty remainder yields
    // one empty line and so false.
    val firstLineContentIsEmpty = postOffsetText.lineSequence().firstOrNull()?.isNotBlank() ?: false
    if (firstLineContentIsEmpty) {
        return false
    }

    // A space counts 1 and a tab counts 4; a tab followed by two spaces gives 6.
    val countIndentation: (String) -> Int = { it.takeWhile { ch -> ch == ' ' || ch == '\t' }.sumOf { ch -> if (ch == ' ') 1 else 4 } }

    val currentLineIndentationLength = countIndentation(currentLineIndentation)
    // The caret's own remainder is blank at this point, so any match is a later line.
    val nextLine = postOffsetText.lineSequence().firstOrNull { it.isNotBlank() }
    val nextLineIndentation = nextLine?.let { countIndentation(it) }
    // Example: text before the caret indented 4 and a next non-blank line indented 2 gives true;
    // an equal indent gives false; no later non-blank line gives true.
    return nextLineIndentation == null || currentLineIndentationLength > nextLineIndentation
}

/**
 * Logs the raw and processed completion, the strategy and the elapsed time at info level.
 */
fun MPPLogger.logPostprocessing(
    completionResult: CompletionResult,
    completionResponse: String,
    elapsedTimeMs: Long
) {
    info { buildPostprocessingLog(elapsedTimeMs, completionResult, completionResponse) }
}

private fun buildPostprocessingLog(
    elapsedMs: Long,
    result: CompletionResult,
    rawCompletion: String
): String = "\n== Completion postprocessing ==\nElapsed Postprocessing Time: ${elapsedMs}ms\nStrategy: ${result.strategy}" +
        "\nResponse from AI (from a new line):\n$rawCompletion" +
        "\nResponse after postprocessing (from a new line):\n${result.insertText}"

/**
 * Inline completion of a language: the text around the caret goes to the first completion
 * provider the AI server offers, and its answer is checked for the place it goes to.
 */
class TextDocumentHandler(
    private val clients: Clients,
    private val language: Language,
    private val caseFactory: CompletionCaseFactory,
    private val providers: List<CompletionProvider>,
) : DocumentCompletionHandler {
    /**
     * Throws when no features client is available; returns null when no provider fits, on
     * cancellation, or when postprocessing leaves empty text.
     */
    override suspend fun inlineCompletion(params: InlineCompletionParams, cancellationToken: CancellationToken): InlineCompletionItem? {
        val client = clients.featuresClient.get() ?: throw Exception("Unauthorized")
        val path = params.textDocument.uri.resolveAsURItoPath()
        val text = LSPDocumentProvider.charsByPath(path)
        val offset = params.position.toOffset(text)
        val multiline = language in PARSEABLE_LANGUAGES && isSuitableForMultiline(text, offset)
        // The roster is queried again for each provider tried until one reports it is available,
        // so list order sets priority.
        val provider = providers.firstOrNull { it.isAvailable(client.tasksWithStreamData().roster()) } ?: return null
        if (cancellationToken.isCancelled) return null
        // The prefix is the text before the caret and the suffix the text after it; caret 3 in
        // "abcdef" gives "abc" and "def".
        val taskParameters = JetTaskParameters(path.toString(), text.substring(0, offset), text.substring(offset), language.name, multiline)
        val raw = provider.provideCompletion(client, taskParameters).toString()
        // Checked again after the provider call, so a request cancelled in the meantime skips
        // postprocessing.
        if (cancellationToken.isCancelled) return null
        // The timing covers only case creation and processing, not the provider request.
        val start = System.currentTimeMillis()
        val result = caseFactory.createCompletionCase(text, offset.toLong()).process(raw)
        logger.logPostprocessing(result, raw, System.currentTimeMillis() - start)
        // A zero-width range at the caret means the text is inserted and nothing is replaced.
        return result.insertText.takeIf { it.isNotEmpty() }?.let { InlineCompletionItem(it, range = Range(params.position, params.position)) }
    }

    /**
     * A single logger shared by all handlers, named after the class's qualified name.
     */
    private companion object {
        val logger = LoggerFactory.create(TextDocumentHandler::class.qualifiedName!!)
    }
}
