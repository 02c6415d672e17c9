/*
 * Routes every ChatHandler call through withErrorHandling before it reaches the injected delegate,
 * which does the real work. As a @Primary Spring component, this bean is chosen wherever an
 * unqualified ChatHandler is injected, so callers get the wrapped behaviour without knowing it.
 * Each method only forwards its arguments and returns the delegate's future as passed through
 * withErrorHandling, and no state is kept besides the delegate.
 */
package com.jetbrains.vscode.ai.backend.services.chat

import ai.grazie.code.lsp.server.services.delegate.BaseErrorHandlingDecorator
import com.jetbrains.vscode.ai.backend.repositories.chats.LspChat
import java.util.concurrent.CompletableFuture
import org.springframework.context.annotation.Primary
import org.springframework.stereotype.Component

/**
 * Wraps any ChatHandler with error handling.
 */
@Component
@Primary
class ErrorHandlingChatDecorator(
  private val delegate: ChatHandler
) : BaseErrorHandlingDecorator(), ChatHandler {
  /**
   * The delegate call sits inside the lambda, so it runs under withErrorHandling rather than
   * before it; any new ChatHandler method must follow the same pattern to be covered.
   */
  override fun sendMessage(params: ChatSendMessageParams): CompletableFuture<StreamingResponseWithChatId> {
    return withErrorHandling { delegate.sendMessage(params) }
  }

  override fun getChatHistory(params: ChatHistoryParams): CompletableFuture<ChatHistoryResult> {
    return withErrorHandling { delegate.getChatHistory(params) }
  }

  override fun deleteChat(params: ChatDeleteParams): CompletableFuture<ChatDeleteResult> {
    return withErrorHandling { delegate.deleteChat(params) }
  }

  override fun getAllChatIdsAndNames(): CompletableFuture<ChatIdsAndNamesResult> {
    return withErrorHandling { delegate.getAllChatIdsAndNames() }
  }

  override fun renameChat(params: ChatRenameParams): CompletableFuture<ChatRenameResult> {
    return withErrorHandling { delegate.renameChat(params) }
  }

  override fun duplicateChat(params: ChatDuplicateParams): CompletableFuture<ChatDuplicateResult> {
    return withErrorHandling { delegate.duplicateChat(params) }
  }

  override fun setOption(params: ChatSetOptionParams): CompletableFuture<ChatSetOptionResult> {
    return withErrorHandling { delegate.setOption(params) }
  }

  override fun getChatModes(): CompletableFuture<List<ChatMode>> {
    return withErrorHandling { delegate.getChatModes() }
  }

  override fun getAllChats(): CompletableFuture<List<LspChat>> {
    return withErrorHandling { delegate.getAllChats() }
  }

  override fun fixPatch(params: FixPatchParams): CompletableFuture<FixPatchResult> {
    return withErrorHandling { delegate.fixPatch(params) }
  }

  /**
   * The future's value may be null, so callers must handle that case.
   */
  override fun dumpLatestSession(): CompletableFuture<String?> {
    return withErrorHandling { delegate.dumpLatestSession() }
  }
}
