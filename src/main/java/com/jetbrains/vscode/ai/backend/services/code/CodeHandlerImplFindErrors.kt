/*
 * Starts a find-errors request on the handler's coroutine scope and returns without waiting for
 * it. The launched work turns the request URI into a file path, times the run with the shared
 * logger, and runs FindErrorsStreamBlock inside streaming error handling keyed to the request's
 * UUID.
 */
package com.jetbrains.vscode.ai.backend.services.code

import ai.grazie.code.features.code.CodeFindErrorsFeature
import ai.grazie.code.lsp.server.features.withStreamingErrorHandling
import com.jetbrains.vscode.ai.backend.VsCodeAiLanguageClient
import com.jetbrains.vscode.ai.backend.services.textDocument.resolveAsURItoPath
import kotlinx.coroutines.launch
import java.nio.file.Path
import java.util.UUID

fun CodeHandlerImpl.findErrors(
  params: CodeFindErrorsParams,
  client: VsCodeAiLanguageClient,
  uuid: UUID?,
  feature: CodeFindErrorsFeature<Path, Path>,
  uuidAsString: String
) {
  handlerScope.launch {
    val targetFile = params.uri.resolveAsURItoPath()
    CodeHandlerImpl.logger.withTimer({ "Code Find Errors" }) {
      // The uuid is force-unwrapped while building this call, so a null uuid throws inside the
      // launched coroutine, not in the caller.
      withStreamingErrorHandling(
        logger = CodeHandlerImpl.logger,
        client = client,
        entity = "CodeService.FindErrors",
        uuid = uuid!!,
        streamingMethod = streamingMethod,
      ) {
        FindErrorsStreamBlock(feature, targetFile, params, client, uuidAsString, this@findErrors)()
      }
    }
  }
}
