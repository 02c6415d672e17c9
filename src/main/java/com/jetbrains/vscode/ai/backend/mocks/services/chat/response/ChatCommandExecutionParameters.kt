package com.jetbrains.vscode.ai.backend.mocks.services.chat.response

/**
 * @param priority less is lower
 */
enum class ChatCommandExecutionParameters(val priority: Int, val callOnce: Boolean) {
  TEXT(0, false),
  /**
   * Removed from the registrar after its first match, so answers once.
   */
  FUNCTION_CALL(1, true),
  DIAGNOSTICS(2, false),
}
