package com.jetbrains.vscode.ai.backend.services.chat

private class ChatHandlerImplGenerateAndSetTitle1(private val handler: ChatHandlerImpl) {
  suspend fun run(): Any? {
    // Calls with both chat id and chat null.
    return handler.generateAndSetTitle(chatId = null, llmChat = null)
  }
}
