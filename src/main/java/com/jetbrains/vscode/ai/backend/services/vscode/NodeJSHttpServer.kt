/*
 * Handle returned by open: register callbacks, then close to release the port.
 */
package com.jetbrains.vscode.ai.backend.services.vscode

interface NodeJSHttpServer {

  val port: Int

  fun registerCallback(method: String, path: String, callback: (Request) -> Response?)

  fun close()
}
