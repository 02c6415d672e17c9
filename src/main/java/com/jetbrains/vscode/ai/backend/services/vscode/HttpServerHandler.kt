/*
 * Declares the "httpserver/initialized" notification and "httpserver/request" request the client
 * sends here over JSON-RPC, implemented by HttpServerBridge.
 */
package com.jetbrains.vscode.ai.backend.services.vscode

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment
import java.util.concurrent.CompletableFuture

@JsonSegment("httpserver")
interface HttpServerHandler {

  @JsonNotification("initialized")
  fun initialized()

  @JsonRequest("request")
  fun request(request: Request): CompletableFuture<Response?>
}
