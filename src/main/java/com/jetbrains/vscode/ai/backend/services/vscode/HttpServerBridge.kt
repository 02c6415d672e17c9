/*
 * Keeps a registry of port-keyed server objects whose HTTP listening is done on the Node.js side
 * through the proxy. open waits for the client's "initialized" notification, asks Node.js to start
 * the port and registers a server only if that succeeds. Incoming "httpserver/request" calls are
 * routed first by port, then by method and URL path to registered callbacks. close asks Node.js to
 * stop and then drops the port from the registry.
 */
package com.jetbrains.vscode.ai.backend.services.vscode

import com.intellij.ml.llm.activation.platform.error
import com.intellij.ml.llm.activation.platform.info
import com.intellij.ml.llm.activation.platform.trace
import com.jetbrains.vscode.ai.backend.services.Utils
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.springframework.context.annotation.Lazy
import org.springframework.stereotype.Component
import java.net.URI
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

@Component
class HttpServerBridge(
  @Lazy private val proxy: HttpServerProxy,
) : HttpServerHandler {

  /**
   * Keyed by port; a port is present only after Node.js confirmed start, and until close removes
   * it.
   */
  private val servers: MutableMap<Int, NodeJSHttpServerImpl> = ConcurrentHashMap()

  /**
   * Set once by initialized(); open polls it before talking to Node.js.
   */
  private var isInitialized = false

  /**
   * Implementation of [NodeJSHttpServer].
   */
  private class NodeJSHttpServerImpl(
    override val port: Int,
    private val proxy: HttpServerProxy,
    private val bridge: HttpServerBridge,
  ) : NodeJSHttpServer {

    private val handlers = mutableMapOf<Pair<String, String>, (Request) -> Response?>()

    fun handle(request: Request): Response? {
      val path = URI(request.url).path
      // Both a missing handler and a callback that returns null yield 404.
      return handlers[request.method to path]?.invoke(request) ?: Response(404, "Not found", listOf())
    }

    override fun registerCallback(method: String, path: String, callback: (Request) -> Response?) {
      LOG.trace("registerCallback port: ${this.port} method: $method path: $path")

      // Registering the same method and path again replaces the earlier callback.
      handlers[method to path] = callback
    }

    override fun close() {
      // Blocks the caller until Node.js answers, and the entry is removed even if stop fails, so
      // the port can be opened again.
      runBlocking {
        val stopped = Utils.wait(proxy.stop(port))
        if (!stopped) {
          LOG.error("nodejs failed to stop server for port: ${this@NodeJSHttpServerImpl.port}")
        }

        bridge.servers.remove(port)
        LOG.info("server stopped for port: ${this@NodeJSHttpServerImpl.port}")
      }
    }
  }

  override fun initialized() {
    // A second "initialized" notification throws.
    check(!isInitialized) { "HttpServerBridge already initialized" }
    isInitialized = true
  }

  /**
   * Executes server request.
   * Server has to be created (allocated) first.
   * @see [open]
   */
  override fun request(request: Request): CompletableFuture<Response?> {
    // An unknown port throws rather than returning 404, and the callback runs synchronously before
    // the future is completed.
    val server = servers[request.port] ?: throw IllegalStateException("server not found")
    return CompletableFuture.completedFuture(server.handle(request))
  }

  // Suspends until the client has sent the "initialized" notification.
  private suspend fun shouldBeInitialized(polling: Duration = 1.seconds) {
    while (!isInitialized) {
      delay(polling)
    }
  }

  /**
   * Opens (allocates) a server for provided [port].
   */
  fun open(port: Int): NodeJSHttpServer? = runBlocking {
    shouldBeInitialized()

    // A duplicate port returns null without contacting Node.js.
    if (port in servers) {
      LOG.info("attempt to allocate server for port $port (there already exists)")
      return@runBlocking null
    }

    val opened = Utils.wait(proxy.start(port))

    // The server is registered only after Node.js confirmed start.
    if (!opened) {
      LOG.info("nodejs failed to allocate server for port $port")
      return@runBlocking null
    }

    return@runBlocking NodeJSHttpServerImpl(port, proxy, this@HttpServerBridge).apply {
      servers[port] = this
      LOG.info("nodejs successful allocated server for port $port")
    }
  }
}
