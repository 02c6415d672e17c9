/*
 * Produces a code explanation and streams it to the client. The request's selection is mapped onto
 * the file's characters, the explain feature generates a stream for that range, and the stream is
 * forwarded under the request's UUID string.
 */
package com.jetbrains.vscode.ai.backend.services.code

import ai.grazie.code.lsp.server.features.stringStreamToClient
import ai.grazie.code.lsp.server.features.toCETextRange
import ai.grazie.code.lsp.server.services.CodeExplainFeature
import com.jetbrains.vscode.ai.backend.VsCodeAiLanguageClient
import java.nio.file.Path

internal class ExplainStreamBlock(
    private val codeExplainFeature: CodeExplainFeature<Path, Path>,
    private val targetFile: Path,
    private val params: CodeExplainParams,
    private val client: VsCodeAiLanguageClient,
    private val uuidAsString: String,
    private val codeHandler: CodeHandlerImpl,
) {
    suspend operator fun invoke(): String {
        // The file text is fetched through the client first, because the selected range is
        // converted to a feature TextRange against those characters.
        val range = params.selectedRange.toCETextRange(
            getFileCharacters(client, targetFile, uuidAsString)
        )
        val explanationStream = codeExplainFeature.generate(targetFile, range)
        // Returns the String that stringStreamToClient yields after sending the stream over the
        // handler's streaming method.
        return explanationStream.stringStreamToClient(
            uuidAsString,
            codeHandler.streamingMethod,
            client,
            false
        )
    }
}
