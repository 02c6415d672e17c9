/*
 * Entry point for snippet conversion. Its scope-taking invoke ignores the CoroutineScope it
 * receives. It builds a ConvertSnippetStreamTask from the same six constructor values and passes
 * it to logger.withTimer along with a title supplier.
 */
package com.jetbrains.vscode.ai.backend.services.code

import ai.grazie.code.features.code.CodeConvertSnippetFeature
import com.jetbrains.vscode.ai.backend.VsCodeAiLanguageClient
import java.util.UUID
import kotlinx.coroutines.CoroutineScope

internal class ConvertSnippetTask(
  private val client: VsCodeAiLanguageClient,
  private val uuid: UUID?,
  private val codeHandler: CodeHandlerImpl,
  private val feature: CodeConvertSnippetFeature?,
  private val params: CodeConvertSnippetParams,
  private val uuidAsString: String
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    // The title is passed as a function reference rather than as a ready string, so the string is
    // built only if withTimer calls it.
    CodeHandlerImpl.logger.withTimer(::convertSnippetTitle, ConvertSnippetStreamTask(client, uuid, codeHandler, feature, params, uuidAsString))
  }

  private fun convertSnippetTitle(): String = "Code Convert Snippet"
}
