/*
 * Runs the generation step of a code rewrite. It asks the feature to generate text from the
 * instructions over a range of the target file, then passes the output to stringStreamToClient
 * under the request id string and returns the resulting String.
 */
package com.jetbrains.vscode.ai.backend.services.code

import ai.grazie.code.files.model.TextRange
import ai.grazie.code.lsp.server.features.stringStreamToClient
import ai.grazie.code.lsp.server.services.CodeRewriteFeature
import com.jetbrains.vscode.ai.backend.VsCodeAiLanguageClient
import java.nio.file.Path

internal class RewriteGenerate(
  private val feature: CodeRewriteFeature<Path, Path>,
  private val params: CodeRewriteParams,
  private val targetFile: Path,
  private val rangeToModify: TextRange,
  private val uuidAsString: String,
  private val handler: CodeHandlerImpl,
  private val client: VsCodeAiLanguageClient,
) {

  /**
   * generate receives rangeToModify rather than params.selectedRange, so the caller fixes the
   * TextRange that is rewritten.
   */
  suspend operator fun invoke(): String {
    return feature.generate(params.instructions, targetFile, rangeToModify)
      .stringStreamToClient(uuidAsString, handler.streamingMethod, client, false)
  }
}
