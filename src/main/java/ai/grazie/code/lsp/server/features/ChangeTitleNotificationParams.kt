package ai.grazie.code.lsp.server.features

/**
 * Tells the client the new title of a chat.
 */
data class ChangeTitleNotificationParams(val chatId: String, val title: String)
