/*
 * Serves commit-message requests by launching a cancellable coroutine that streams the generated
 * text to the client, and returns at once with only a request id. The client matches the
 * "vcs/messageChunk" notifications to its request by that id. If codeEngineFeaturesProvider has no
 * commit-message feature, the future fails with "Unauthorized" and nothing is launched.
 */
package com.jetbrains.vscode.ai.backend.services.vcs

import ai.grazie.code.lsp.server.features.BaseStreamingResponse
import ai.grazie.code.lsp.server.features.CancellableCoroutineManager
import ai.grazie.code.lsp.server.features.stringStreamToClient
import ai.grazie.code.lsp.server.features.withStreamingErrorHandling
import ai.grazie.code.lsp.server.services.CodeEngineFeaturesProvider
import ai.grazie.code.lsp.server.services.LanguageClientProvider
import ai.grazie.utils.mpp.LoggerFactory
import com.jetbrains.vscode.ai.backend.services.textDocument.resolveAsURItoPath
import java.util.UUID
import java.util.concurrent.CompletableFuture
import org.springframework.stereotype.Component

@Component
open class VcsHandlerImpl(
  private val languageClientProvider: LanguageClientProvider,
  private val codeEngineFeaturesProvider: CodeEngineFeaturesProvider,
) : VcsHandler {
  companion object {
    internal val logger = LoggerFactory.create(VcsHandlerImpl::class.qualifiedName!!)
  }

  /**
   * Method name for the streamed chunks; built from VCS_PREFIX so it shares the vcs namespace.
   */
  private val streamingMethod = "$VCS_PREFIX/messageChunk"
  private val coroutineManager: CancellableCoroutineManager = CancellableCoroutineManager

  override fun generateCommitMessage(params: GenerateCommitMessageParams): CompletableFuture<BaseStreamingResponse> {
    val commitMessageFeature = codeEngineFeaturesProvider.commitMessageFeature ?: return CompletableFuture.failedFuture(Exception("Unauthorized"))
    // This random UUID keys the coroutine in launchCancellable, and its string form is passed to
    // the streaming calls below.
    val requestId: UUID = UUID.randomUUID()
    val requestIdAsString = requestId.toString()
    val client = languageClientProvider.client

    coroutineManager.launchCancellable(requestId) {
      logger.withTimer({ "VCS Generate Commit Message" }) {
        withStreamingErrorHandling(logger, client, "VcsService.GenerateCommitMessage", requestId, streamingMethod) {
          // Repositories arrive as URI strings and are turned into paths before generation.
          val reposList = params.modifiedGitRepos.map { it.resolveAsURItoPath() }
          val stream = commitMessageFeature.generate(reposList, listOf(), true)
          stream.stringStreamToClient(requestIdAsString, streamingMethod, client)
        }
      }
    }

    // Completes before streaming finishes, so the response confirms the request was accepted and
    // carries no message text.
    return CompletableFuture.completedFuture(BaseStreamingResponse(requestIdAsString))
  }
}
