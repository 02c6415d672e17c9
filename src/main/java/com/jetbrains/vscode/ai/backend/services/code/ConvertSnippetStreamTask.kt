/*
 * Wraps a snippet-conversion request as a no-argument suspend function, so that ConvertSnippetTask
 * can pass it to logger.withTimer. Its invoke runs ConvertSnippetBodyLambda inside
 * withStreamingErrorHandling under the label CodeService.ConvertSnippet.
 */
package com.jetbrains.vscode.ai.backend.services.code

import ai.grazie.code.features.code.CodeConvertSnippetFeature
import ai.grazie.code.lsp.server.features.withStreamingErrorHandling
import com.jetbrains.vscode.ai.backend.VsCodeAiLanguageClient
import java.util.UUID

internal class ConvertSnippetStreamTask(
  private val client: VsCodeAiLanguageClient,
  private val uuid: UUID?,
  private val codeHandler: CodeHandlerImpl,
  private val feature: CodeConvertSnippetFeature?,
  private val params: CodeConvertSnippetParams,
  private val uuidAsString: String
) : suspend () -> Unit {
  override suspend fun invoke() {
    // The uuid!! throws NullPointerException before withStreamingErrorHandling is entered if the
    // task was built with a null uuid. The body gets uuidAsString separately, so that string is
    // never checked against uuid.
    withStreamingErrorHandling(
      CodeHandlerImpl.logger,
      client,
      "CodeService.ConvertSnippet",
      uuid!!,
      codeHandler.streamingMethod,
      body = ConvertSnippetBodyLambda(feature, params, uuidAsString, codeHandler, client)
    )
  }
}
