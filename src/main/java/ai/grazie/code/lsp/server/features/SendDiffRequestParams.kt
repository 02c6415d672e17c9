package ai.grazie.code.lsp.server.features

/**
 * Shows the client a proposed change of a file.
 */
data class SendDiffRequestParams(val uuid: String, val fileUri: String, val before: String, val after: String)
