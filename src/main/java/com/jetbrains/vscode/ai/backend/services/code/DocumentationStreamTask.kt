/*
 * Streams generated documentation to the client. It asks the feature for comments over a range of
 * the target file, strips the leading indent, and lets the doc handler transform the text. When
 * addNewlineAfter is set, it also appends a newline once the flow ends. It then hands the flow to
 * stringStreamToClient with the request id and streaming method and returns that call's String
 * result.
 */
package com.jetbrains.vscode.ai.backend.services.code

import ai.grazie.code.features.code.FleetGenerateDocumentationFeature
import ai.grazie.code.files.model.TextRange
import ai.grazie.code.lsp.server.features.DocumentationTargetSearchingSupportHandler
import ai.grazie.code.lsp.server.features.stringStreamToClient
import ai.grazie.code.lsp.server.trimStartingIndent
import com.jetbrains.vscode.ai.backend.VsCodeAiLanguageClient
import java.nio.file.Path
import kotlinx.coroutines.flow.onCompletion

internal class DocumentationStreamTask(
  private val codeDocumentFeature: FleetGenerateDocumentationFeature<Path, Path>,
  private val targetFile: Path,
  private val range: TextRange,
  private val id: String,
  private val uuidAsString: String,
  private val codeHandler: CodeHandlerImpl,
  private val client: VsCodeAiLanguageClient,
  private val docHandler: DocumentationTargetSearchingSupportHandler,
  private val addNewlineAfter: Boolean,
) : suspend () -> String {
  override suspend fun invoke(): String {
    val comments = codeDocumentFeature.generate(targetFile, range, id)
    val trimmed = comments.trimStartingIndent()
    // transformComment receives text that has already been trimmed, so its changes apply after the
    // starting indent is removed.
    val transformed = docHandler.transformComment(trimmed)

    // When addNewlineAfter is false, the flow passes through unchanged. withErrorHandling is false
    // because GenerateDocumentationTask already runs this task as the body of
    // withStreamingErrorHandling.
    return transformed
      .let { flow ->
        if (addNewlineAfter) flow.onCompletion(DocumentationCompletionLambda())
        else flow
      }
      .stringStreamToClient(
      uuidAsString,
      codeHandler.streamingMethod,
      client,
      withErrorHandling = false
    )
  }
}
