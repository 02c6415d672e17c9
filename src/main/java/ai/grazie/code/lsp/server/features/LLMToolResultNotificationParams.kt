package ai.grazie.code.lsp.server.features

/**
 * Tells the client that a tool the model asked for ran, and with what result.
 */
data class LLMToolResultNotificationParams(val uuid: String, val chatId: String, val toolName: String, val result: String)
