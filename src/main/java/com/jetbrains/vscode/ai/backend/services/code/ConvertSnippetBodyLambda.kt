/*
 * A no-argument suspend function that converts a snippet and streams the converted text to the
 * client under uuidAsString, using codeHandler's streaming method; invoking it returns the full
 * converted text.
 */
package com.jetbrains.vscode.ai.backend.services.code

import ai.grazie.code.features.code.CodeConvertSnippetFeature
import ai.grazie.code.files.model.Language
import ai.grazie.code.lsp.server.features.stringStreamToClient
import com.jetbrains.vscode.ai.backend.VsCodeAiLanguageClient

/**
 * Streams the snippet converted from its language to the target language.
 */
internal class ConvertSnippetBodyLambda(
  private val feature: CodeConvertSnippetFeature?,
  private val params: CodeConvertSnippetParams,
  private val uuidAsString: String,
  private val codeHandler: CodeHandlerImpl,
  private val client: VsCodeAiLanguageClient,
) : suspend () -> String {
  /**
   * The feature must be non-null when this runs, or the !! throws; language names that are not
   * known map to an unknown language instead of failing.
   */
  override suspend fun invoke(): String = feature!!
    .convert(Language.findByNameOrUnknown(params.sourceLanguage), Language.findByNameOrUnknown(params.targetLanguage), params.snippet)
    .stringStreamToClient(uuidAsString, codeHandler.streamingMethod, client, false)
}
