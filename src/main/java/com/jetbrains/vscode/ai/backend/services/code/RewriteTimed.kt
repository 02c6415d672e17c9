/*
 * Outer layer of the rewrite chain: it converts the request URI to a Path, then runs
 * RewriteStreaming, and through it RewriteGenerate, inside a timer labelled "Code Rewrite" on the
 * shared CodeHandlerImpl logger.
 */
package com.jetbrains.vscode.ai.backend.services.code

import ai.grazie.code.files.model.TextRange
import ai.grazie.code.lsp.server.services.CodeRewriteFeature
import com.jetbrains.vscode.ai.backend.VsCodeAiLanguageClient
import com.jetbrains.vscode.ai.backend.services.textDocument.resolveAsURItoPath
import java.nio.file.Path
import java.util.UUID

internal class RewriteTimed(
  private val params: CodeRewriteParams,
  private val client: VsCodeAiLanguageClient,
  private val uuid: UUID?,
  private val handler: CodeHandlerImpl,
  private val feature: CodeRewriteFeature<Path, Path>,
  private val rangeToModify: TextRange,
  private val uuidAsString: String,
) {
  suspend operator fun invoke() {
    // This runs before the timer starts, so URI conversion and any failure from it fall outside
    // the timed block.
    val targetFile = params.uri.resolveAsURItoPath()
    CodeHandlerImpl.logger.withTimer({ "Code Rewrite" }) {
      RewriteStreaming(
          client, uuid, handler, feature, params, targetFile, rangeToModify, uuidAsString)
        .invoke()
    }
  }
}
