/*
 * Declares a single JSON-RPC request, exceptionSubmitter/getHostId, that returns the host id
 * string asynchronously.
 */
package com.jetbrains.vscode.ai.backend.features

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment
import java.util.concurrent.CompletableFuture

@JsonSegment("exceptionSubmitter")
interface ExceptionSubmitterHandler {
  @JsonRequest("getHostId")
  fun getHostId(): CompletableFuture<String>
}
