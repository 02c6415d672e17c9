package com.jetbrains.vscode.ai.backend.services.chat

import ai.grazie.code.lsp.server.services.chat.UserRequestProcessor

private class ChatHandlerImplSendMessage2(private val processor: UserRequestProcessor) {
  suspend fun run() {
    try {
      // An IllegalStateException is rethrown unchanged; other exceptions propagate without
      // entering the catch.
      processor.processRequest()
    }
    catch (exception: IllegalStateException) {
      throw rethrowState(exception)
    }
  }

  private fun rethrowState(exception: IllegalStateException): IllegalStateException = exception
}
