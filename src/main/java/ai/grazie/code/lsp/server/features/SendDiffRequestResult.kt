package ai.grazie.code.lsp.server.features

/**
 * Whether the user accepted the change.
 */
data class SendDiffRequestResult(val accepted: Boolean)
