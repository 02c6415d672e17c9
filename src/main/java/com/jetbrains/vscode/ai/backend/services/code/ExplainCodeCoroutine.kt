/*
 * Entry point for a code-explanation request. It resolves the request URI to a file path, then
 * runs ExplainCodeBlock under the logger's timer. The call chain is this class, then the
 * error-handling wrapper, then the streaming block.
 */
package com.jetbrains.vscode.ai.backend.services.code

import ai.grazie.code.lsp.server.services.CodeExplainFeature
import com.jetbrains.vscode.ai.backend.VsCodeAiLanguageClient
import com.jetbrains.vscode.ai.backend.services.textDocument.resolveAsURItoPath
import java.nio.file.Path
import java.util.UUID

internal class ExplainCodeCoroutine(
    private val params: CodeExplainParams,
    private val client: VsCodeAiLanguageClient,
    private val uuid: UUID?,
    private val codeHandler: CodeHandlerImpl,
    private val codeExplainFeature: CodeExplainFeature<Path, Path>,
    private val uuidAsString: String,
) {
    suspend operator fun invoke() {
        // Path resolution happens before the timer starts, so its cost is not part of the timed
        // section.
        val targetFile = params.uri.resolveAsURItoPath()
        CodeHandlerImpl.logger.withTimer({ "Code Explain" }) {
            ExplainCodeBlock(
                client,
                uuid,
                codeHandler,
                codeExplainFeature,
                targetFile,
                params,
                uuidAsString
            )()
        }
    }
}
