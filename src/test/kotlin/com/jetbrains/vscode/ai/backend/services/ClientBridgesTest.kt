/*
 * Tests two bridges that reach editor services through proxy interfaces. SecretStorageBridge reads
 * secrets through the proxy's get, and HttpServerBridge hands incoming HTTP requests to callbacks
 * registered on an opened port. Each test builds its bridge over an inline proxy, calls
 * initialized() first, and then checks the bridge's answers.
 */
package com.jetbrains.vscode.ai.backend.services

import com.jetbrains.vscode.ai.backend.ensurePlatformAccess
import com.jetbrains.vscode.ai.backend.services.vscode.HttpServerBridge
import com.jetbrains.vscode.ai.backend.services.vscode.HttpServerProxy
import com.jetbrains.vscode.ai.backend.services.vscode.Request
import com.jetbrains.vscode.ai.backend.services.vscode.Response
import com.jetbrains.vscode.ai.backend.services.vscode.SecretStorageBridge
import com.jetbrains.vscode.ai.backend.services.vscode.SecretStorageBridgeProxy
import com.jetbrains.vscode.ai.backend.services.vscode.SecretStorageChangeEvent
import com.jetbrains.vscode.ai.backend.services.vscode.SecretStorageDeleteRequest
import com.jetbrains.vscode.ai.backend.services.vscode.SecretStorageGetRequest
import com.jetbrains.vscode.ai.backend.services.vscode.SecretStorageGetResponse
import com.jetbrains.vscode.ai.backend.services.vscode.SecretStorageStoreRequest
import java.util.concurrent.CompletableFuture
import kotlin.test.assertEquals
import org.junit.jupiter.api.Test

class ClientBridgesTest {
  @Test
  fun `secret storage asks the client once per key and follows the client's changes`() {
    // Records every key the proxy is asked for, so the last assertion shows that the second read
    // and the read after the change were served without a new get.
    val asked = mutableListOf<String>()
    val bridge = SecretStorageBridge(object : SecretStorageBridgeProxy {
      override fun delete(request: SecretStorageDeleteRequest) {}
      override fun store(request: SecretStorageStoreRequest) {}
      override fun get(request: SecretStorageGetRequest): CompletableFuture<SecretStorageGetResponse> {
        asked += request.key
        return CompletableFuture.completedFuture(SecretStorageGetResponse("v"))
      }
    })
    bridge.initialized()

    assertEquals("v", bridge["k"])
    assertEquals("v", bridge["k"])
    // The change event replaces the value held for k, so the next read gives w and asked still
    // lists k once.
    bridge.onDidChange(SecretStorageChangeEvent("k", "w"))

    assertEquals("w", bridge["k"])
    assertEquals(listOf("k"), asked)
  }

  @Test
  fun `the HTTP callback bridge dispatches a request to the callback of its path and answers 404 otherwise`() {
    ensurePlatformAccess()
    val bridge = HttpServerBridge(object : HttpServerProxy {
      override fun start(port: Int) = CompletableFuture.completedFuture(true)
      override fun stop(port: Int) = CompletableFuture.completedFuture(true)
    })
    bridge.initialized()
    // The callback puts the request body behind ok:, so the request with body b must give ok:b;
    // the query string in its URL does not stop the match on /cb.
    bridge.open(4711)!!.registerCallback("GET", "/cb") { Response(200, "ok:${it.body}", listOf()) }

    val known = bridge.request(Request(4711, "GET", "http://127.0.0.1:4711/cb?code=1", "b")).get()
    // No callback is registered for /other, so only the status is checked.
    val other = bridge.request(Request(4711, "GET", "http://127.0.0.1:4711/other", "")).get()

    assertEquals(Response(200, "ok:b", listOf()), known)
    assertEquals(404, other!!.statusCode)
  }
}
