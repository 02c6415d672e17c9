/*
 * Wraps getFileCharacters in a callable object bound to one client, target path and request id
 * string.
 */
package com.jetbrains.vscode.ai.backend.services.code

import com.jetbrains.vscode.ai.backend.VsCodeAiLanguageClient
import java.nio.file.Path

internal class RewriteDocumentText(
  private val client: VsCodeAiLanguageClient,
  private val targetFile: Path,
  private val uuidAsString: String,
) {

  /**
   * The class keeps no result, so each call invokes getFileCharacters again.
   */
  suspend operator fun invoke(): CharSequence {
    return getFileCharacters(client, targetFile, uuidAsString)
  }
}
