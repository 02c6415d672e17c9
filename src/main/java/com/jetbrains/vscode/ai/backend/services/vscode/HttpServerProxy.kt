/*
 * Declares the "httpserver/start" and "httpserver/stop" calls sent to the client, each answering
 * whether it handled the port.
 */
package com.jetbrains.vscode.ai.backend.services.vscode

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment
import java.util.concurrent.CompletableFuture
import com.intellij.ml.llm.activation.platform.AiaPlatformLogger
import com.intellij.ml.llm.activation.platform.platformAccess
import java.lang.invoke.MethodHandles

@JsonSegment("httpserver")
interface HttpServerProxy {

  @JsonRequest("start")
  fun start(port: Int): CompletableFuture<Boolean>

  @JsonRequest("stop")
  fun stop(port: Int): CompletableFuture<Boolean>
}

/**
 * Logger shared by every file in this package.
 */
internal val LOG: AiaPlatformLogger = platformAccess.getLogger(MethodHandles.lookup().lookupClass().kotlin)
