/*
 * Declares the LSP4J JSON-RPC request that clients call as "vcs/generateCommitMessage", with the
 * segment prefix joined to the request name.
 */
package com.jetbrains.vscode.ai.backend.services.vcs

import ai.grazie.code.lsp.server.features.BaseStreamingResponse
import java.util.concurrent.CompletableFuture
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment

@JsonSegment(VCS_PREFIX)
interface VcsHandler {
  @JsonRequest(VCS_GENERATE_COMMIT_MESSAGE)
  fun generateCommitMessage(params: GenerateCommitMessageParams): CompletableFuture<BaseStreamingResponse>
}

/**
 * Also reused by VcsHandlerImpl to build its "vcs/messageChunk" notification method.
 */
const val VCS_PREFIX = "vcs"
const val VCS_GENERATE_COMMIT_MESSAGE = "generateCommitMessage"
