/*
 * Wraps a VcsHandler delegate so each commit-message request runs inside the inherited
 * withErrorHandling. Because it is @Primary, Spring prefers this bean wherever a VcsHandler is
 * injected.
 */
package com.jetbrains.vscode.ai.backend.services.vcs

import ai.grazie.code.lsp.server.features.BaseStreamingResponse
import ai.grazie.code.lsp.server.services.delegate.BaseErrorHandlingDecorator
import java.util.concurrent.CompletableFuture
import org.springframework.context.annotation.Primary
import org.springframework.stereotype.Component

@Component
@Primary
class ErrorHandlingVcsDecorator(private val delegate: VcsHandler) : BaseErrorHandlingDecorator(), VcsHandler {
  /**
   * Forwards params unchanged; the delegate's future is what withErrorHandling wraps.
   */
  override fun generateCommitMessage(params: GenerateCommitMessageParams): CompletableFuture<BaseStreamingResponse> = withErrorHandling { delegate.generateCommitMessage(params) }
}
