package com.jetbrains.vscode.ai.backend.mocks.services.chat.response

import ai.grazie.code.lsp.server.features.AiBackendHTTPException

/** The status an AI server error of the mock answers with. */
private const val AI_SERVER_ERROR_STATUS = 500

/**
 * Fails as [command] asks: as the AI server's HTTP error, or as an error of this server.
 */
internal fun executeError(command: ChatErrorCommand): Nothing = when (command.kind) {
  ChatCommandErrorKind.AI_SERVER -> throw AiBackendHTTPException(AI_SERVER_ERROR_STATUS, "Trace ID")
  ChatCommandErrorKind.INTERNAL -> throw IllegalStateException("Internal error for input '${command.inputSubstring}'")
}
