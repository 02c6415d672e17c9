package com.jetbrains.vscode.ai.backend.services.vscode

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment
import java.util.concurrent.CompletableFuture

/**
 * Sent to the client; each future reports whether the call succeeded.
 */
@JsonSegment("httpserver")
interface HttpServerProxy {

  @JsonRequest("start")
  fun start(port: Int): CompletableFuture<Boolean>

  @JsonRequest("stop")
  fun stop(port: Int): CompletableFuture<Boolean>
}
