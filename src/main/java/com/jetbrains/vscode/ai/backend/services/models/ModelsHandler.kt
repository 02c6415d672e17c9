/*
 * Declares the JSON-RPC request "models/chat", answered asynchronously with a selector config that
 * may be null.
 */
package com.jetbrains.vscode.ai.backend.services.models

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment
import java.util.concurrent.CompletableFuture

@JsonSegment("models")
interface ModelsHandler {
  @JsonRequest("chat")
  fun chat(): CompletableFuture<SelectorConfig?>
}
