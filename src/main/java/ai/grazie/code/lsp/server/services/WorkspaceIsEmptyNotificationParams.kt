package ai.grazie.code.lsp.server.services

/**
 * Tells the client whether the editor has no workspace folder open.
 */
data class WorkspaceIsEmptyNotificationParams(val isEmpty: Boolean)
