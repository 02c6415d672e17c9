/*
 * Opens a local HTTP server through the bridge on the first port in a fixed 20-port range that
 * binds, and throws if none does. Any exception from open other than BindException stops the
 * search.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.facades

import com.intellij.ml.llm.activation.platform.AiaPlatformLogger
import com.intellij.ml.llm.activation.platform.platformAccess
import com.intellij.ml.llm.activation.platform.trace
import com.jetbrains.vscode.ai.backend.services.vscode.HttpServerBridge
import com.jetbrains.vscode.ai.backend.services.vscode.NodeJSHttpServer
import java.lang.invoke.MethodHandles
import java.net.BindException

internal val LOG: AiaPlatformLogger = platformAccess.getLogger(MethodHandles.lookup().lookupClass().kotlin)

internal fun HttpServerBridge.createHttpServer(): NodeJSHttpServer {
  val portRange = 62345..62364

  var port = portRange.first
  var result: NodeJSHttpServer? = null

  // Try each port in the range until one can be bound
  while (port <= portRange.last && result == null) {
    try {
      result = open(port)
    }
    catch (ignored: BindException) {
    }
    finally {
      // This runs after a successful open too, so the loop exits with port one past the port that
      // was bound.
      port++
    }
  }

  if (result == null) throw Exception("failed to find free port in range $portRange")

  // If 62345 fails and 62346 binds, port ends at 62347, so 62346 is logged.
  LOG.trace("port ${port - 1} allocated for http server")

  return result
}
