package com.jetbrains.vscode.ai.backend.services.vscode

import java.util.concurrent.CompletableFuture

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment

/**
 * API for interacting with the VS Code environment.
 *
 * This interface provides methods to interact with the external VS Code environment
 * using JSON-RPC.
 */
@JsonSegment("vscode/env")
interface VsCodeEnvProxy {
  /**
   * Asks VS Code to open an external target.
   *
   * @param target The target to open.
   * @return A [CompletableFuture] that completes with the Boolean result of the request.
   */
  @JsonRequest("openExternal")
  fun openExternal(target: String): CompletableFuture<Boolean>
}
