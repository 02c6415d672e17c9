package com.jetbrains.vscode.ai.backend.services.chat

import ai.grazie.code.lsp.server.services.chat.ChatLLMProfile
import ai.grazie.code.lsp.server.services.getFixPatch
import java.util.concurrent.CompletableFuture

/**
 * Wraps one patch request and hands its outcome to a future that another caller holds.
 */
private class ChatHandlerImplFixPatch1(private val result: CompletableFuture<FixPatchResult>, private val client: ChatLlmApiClient, private val profile: ChatLLMProfile, private val params: FixPatchParams) {
  suspend fun run(): Boolean {
    try {
      // Returns false if the future was already completed or cancelled; the fetched patch is then
      // dropped.
      return result.complete(getFixPatch(client, profile, params))
    }
    catch (exception: IllegalStateException) {
      throw rethrowState(exception)
    }
  }

  private fun rethrowState(exception: IllegalStateException): IllegalStateException = exception
}
