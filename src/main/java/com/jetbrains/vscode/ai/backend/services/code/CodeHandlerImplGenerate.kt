/*
 * Starts code generation on the handler's coroutine scope and returns without waiting for it. The
 * launched work resolves the request URI to a path, asks the feature to generate from the
 * instructions at the caret offset, and forwards the resulting string stream to the client under
 * the request's UUID string, all timed by the logger and wrapped in streaming error handling.
 */
package com.jetbrains.vscode.ai.backend.services.code

import ai.grazie.code.features.code.CodeGenerateFeature
import ai.grazie.code.lsp.server.features.stringStreamToClient
import ai.grazie.code.lsp.server.features.withStreamingErrorHandling
import com.jetbrains.vscode.ai.backend.VsCodeAiLanguageClient
import com.jetbrains.vscode.ai.backend.services.textDocument.resolveAsURItoPath
import kotlinx.coroutines.launch
import java.nio.file.Path
import java.util.UUID

fun CodeHandlerImpl.generate(
  params: CodeGenerateParams,
  client: VsCodeAiLanguageClient,
  uuid: UUID?,
  feature: CodeGenerateFeature<Path, Path>,
  uuidAsString: String
) {
  handlerScope.launch {
    val path = params.uri.resolveAsURItoPath()
    CodeHandlerImpl.logger.withTimer({ "Code Generate" }) {
      withStreamingErrorHandling(
        logger = CodeHandlerImpl.logger,
        client = client,
        entity = "CodeService.GenerateWithPrompt",
        uuid = uuid!!,
        streamingMethod = streamingMethod,
      ) {
        // The handler's streamingMethod is passed here as well as to the error wrapper above.
        stringStreamToClient(
          stream = feature.generate(
            instructions = params.instructions,
            targetFile = path,
            caret = params.offset,
          ),
          curAction = uuidAsString,
          streamingMethod = streamingMethod,
          client = client,
          false,
        )
      }
    }
  }
}
