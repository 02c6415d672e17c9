package com.jetbrains.vscode.ai.backend.services.chat

/**
 * Forwards mode changes for logging: the first argument is the current mode, the second the new
 * one.
 */
private class ChatHandlerImplSendMessage1(private val receiver: ChatHandlerImpl) : Function2<ChatMode, ChatMode, Unit> {
  override fun invoke(p1: ChatMode, p2: ChatMode) {
    receiver.logChatModeUpdated(current = p1, modeChangedTo = p2)
  }
}
