/*
 * Follows the same flow as ExplainStreamBlock, but for finding errors. The selected range is
 * mapped onto the file's characters, CodeFindErrorsFeature generates a stream for it, and the
 * stream goes to the client under the request's UUID string.
 */
package com.jetbrains.vscode.ai.backend.services.code

import ai.grazie.code.features.code.CodeFindErrorsFeature
import ai.grazie.code.lsp.server.features.stringStreamToClient
import ai.grazie.code.lsp.server.features.toCETextRange
import com.jetbrains.vscode.ai.backend.VsCodeAiLanguageClient
import java.nio.file.Path

internal class FindErrorsStreamBlock(
    private val codeFindErrorsFeature: CodeFindErrorsFeature<Path, Path>,
    private val targetFile: Path,
    private val params: CodeFindErrorsParams,
    private val client: VsCodeAiLanguageClient,
    private val uuidAsString: String,
    private val codeHandler: CodeHandlerImpl,
) {
    suspend operator fun invoke(): String {
        // getFileCharacters reads the file through the client, using the request's UUID string.
        // The selection is converted against its result.
        val range = params.selectedRange.toCETextRange(
            getFileCharacters(client, targetFile, uuidAsString)
        )
        val explanationStream = codeFindErrorsFeature.generate(targetFile, range)
        // Despite the variable name, this stream carries the find-errors output. The returned
        // String is whatever stringStreamToClient produces.
        return explanationStream.stringStreamToClient(
            uuidAsString,
            codeHandler.streamingMethod,
            client,
            false
        )
    }
}
