/*
 * Marked @Primary, this bean is what Spring injects for ModelsHandler; chat() passes the
 * delegate's future through the inherited withErrorHandling wrapper and returns the result.
 */
package com.jetbrains.vscode.ai.backend.services.models

import ai.grazie.code.lsp.server.services.delegate.BaseErrorHandlingDecorator
import org.springframework.context.annotation.Primary
import org.springframework.stereotype.Component
import java.util.concurrent.CompletableFuture

@Component
@Primary
class ErrorHandlingModelsDecorator(private val delegate: ModelsHandler) : BaseErrorHandlingDecorator(), ModelsHandler {
  override fun chat(): CompletableFuture<SelectorConfig?> {
    @Suppress("RemoveExplicitTypeArguments")
    return withErrorHandling<SelectorConfig?> { delegate.chat() }
  }
}
