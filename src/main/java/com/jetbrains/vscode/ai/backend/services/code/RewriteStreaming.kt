/*
 * Middle layer of the rewrite chain: it builds a RewriteGenerate from its fields and runs it
 * inside the logger's withStreamingErrorHandling block, tagged "CodeService.Rewrite" and tied to
 * the request UUID and the handler's streaming method. invoke returns Unit, so the generated
 * String never reaches the caller.
 */
package com.jetbrains.vscode.ai.backend.services.code

import ai.grazie.code.files.model.TextRange
import ai.grazie.code.lsp.server.features.withStreamingErrorHandling
import ai.grazie.code.lsp.server.services.CodeRewriteFeature
import com.jetbrains.vscode.ai.backend.VsCodeAiLanguageClient
import java.nio.file.Path
import java.util.UUID

internal class RewriteStreaming(
  private val client: VsCodeAiLanguageClient,
  private val uuid: UUID?,
  private val handler: CodeHandlerImpl,
  private val feature: CodeRewriteFeature<Path, Path>,
  private val params: CodeRewriteParams,
  private val targetFile: Path,
  private val rangeToModify: TextRange,
  private val uuidAsString: String,
) {
  suspend operator fun invoke() {
    CodeHandlerImpl.logger.withStreamingErrorHandling(
      client,
      "CodeService.Rewrite",
      uuid!!,
      handler.streamingMethod,
    ) {
      RewriteGenerate(feature, params, targetFile, rangeToModify, uuidAsString, handler, client)
        .invoke()
    }
  }
}
