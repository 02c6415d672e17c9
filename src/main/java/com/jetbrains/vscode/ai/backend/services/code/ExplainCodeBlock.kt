/*
 * Runs an explanation stream inside streaming error handling. invoke passes the client, the fixed
 * name CodeService.Explain, the request UUID and the handler's streaming method to
 * withStreamingErrorHandling. It then runs an ExplainStreamBlock inside that handler.
 */
package com.jetbrains.vscode.ai.backend.services.code

import ai.grazie.code.lsp.server.features.withStreamingErrorHandling
import ai.grazie.code.lsp.server.services.CodeExplainFeature
import com.jetbrains.vscode.ai.backend.VsCodeAiLanguageClient
import java.nio.file.Path
import java.util.UUID

internal class ExplainCodeBlock(
    private val client: VsCodeAiLanguageClient,
    private val uuid: UUID?,
    private val codeHandler: CodeHandlerImpl,
    private val codeExplainFeature: CodeExplainFeature<Path, Path>,
    private val targetFile: Path,
    private val params: CodeExplainParams,
    private val uuidAsString: String,
) {
    suspend operator fun invoke() {
        // uuid is nullable in the constructor but required here. A null value makes the !! throw
        // NullPointerException before any streaming starts.
        CodeHandlerImpl.logger.withStreamingErrorHandling(
            client,
            "CodeService.Explain",
            uuid!!,
            codeHandler.streamingMethod
        ) {
            ExplainStreamBlock(
                codeExplainFeature,
                targetFile,
                params,
                client,
                uuidAsString,
                codeHandler
            )()
        }
    }
}
