/*
 * Runs a documentation request under streaming error handling. Its invoke passes
 * withStreamingErrorHandling the handler's logger, the client, the label
 * CodeService.GenerateDocumentation, the forced uuid and the handler's streaming method. The body
 * is a DocumentationStreamTask built from the remaining constructor values, including
 * addNewlineAfter.
 */
package com.jetbrains.vscode.ai.backend.services.code

import ai.grazie.code.features.code.FleetGenerateDocumentationFeature
import ai.grazie.code.files.model.TextRange
import ai.grazie.code.lsp.server.features.DocumentationTargetSearchingSupportHandler
import ai.grazie.code.lsp.server.features.withStreamingErrorHandling
import com.jetbrains.vscode.ai.backend.VsCodeAiLanguageClient
import java.nio.file.Path
import java.util.UUID

internal class GenerateDocumentationTask(
  private val client: VsCodeAiLanguageClient,
  private val uuid: UUID?,
  private val codeHandler: CodeHandlerImpl,
  private val codeDocumentFeature: FleetGenerateDocumentationFeature<Path, Path>,
  private val targetFile: Path,
  private val range: TextRange,
  private val id: String,
  private val uuidAsString: String,
  private val docHandler: DocumentationTargetSearchingSupportHandler,
  private val addNewlineAfter: Boolean,
) : suspend () -> Unit {
  override suspend fun invoke() {
    // The uuid!! throws NullPointerException before withStreamingErrorHandling is entered if uuid
    // is null. uuidAsString goes to the body separately and is never compared with uuid.
    withStreamingErrorHandling(
      CodeHandlerImpl.logger,
      client,
      "CodeService.GenerateDocumentation",
      uuid!!,
      codeHandler.streamingMethod,
      body = DocumentationStreamTask(codeDocumentFeature, targetFile, range, id, uuidAsString, codeHandler, client, docHandler, addNewlineAfter)
    )
  }
}
