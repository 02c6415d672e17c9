package com.jetbrains.vscode.ai.backend

import com.jetbrains.vscode.ai.backend.services.vscode.SecretStorageGetResponse
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import org.eclipse.lsp4j.jsonrpc.MessageConsumer
import org.eclipse.lsp4j.jsonrpc.RemoteEndpoint
import org.eclipse.lsp4j.jsonrpc.messages.NotificationMessage
import org.eclipse.lsp4j.jsonrpc.messages.RequestMessage
import org.eclipse.lsp4j.jsonrpc.messages.ResponseMessage
import org.eclipse.lsp4j.jsonrpc.services.ServiceEndpoints

/**
 * The editor's end of the JSON-RPC connection, in process: the server's remote endpoint and client
 * proxy as the launcher makes them, with every notification recorded and every request answered
 * by [answer]: by default as an editor with no stored secrets that grants what it is asked.
 */
class RecordingClient(private val answer: (method: String, params: Any?) -> Any? = ::defaultAnswer) {
  val notifications: MutableList<Pair<String, Any?>> = CopyOnWriteArrayList()
  val requests: MutableList<Pair<String, Any?>> = CopyOnWriteArrayList()

  val endpoint: RemoteEndpoint = RemoteEndpoint(MessageConsumer { receive(it) }, ServiceEndpoints.toEndpoint(emptyList<Any>()))
  val client: VsCodeAiLanguageClient = ServiceEndpoints.toServiceObject(endpoint, VsCodeAiLanguageClient::class.java)

  private fun receive(message: org.eclipse.lsp4j.jsonrpc.messages.Message) {
    when (message) {
      is NotificationMessage -> notifications += message.method to message.params
      is RequestMessage -> {
        requests += message.method to message.params
        CompletableFuture.runAsync {
          endpoint.consume(ResponseMessage().apply { id = message.id; result = answer(message.method, message.params) })
        }
      }
    }
  }

  /** Waits for a notification of [method] that [predicate] accepts, and gives its parameters. */
  fun awaitNotification(method: String, timeout: Duration = 20.seconds, predicate: (Any?) -> Boolean = { true }): Any? =
    await(timeout, "notification $method") { notifications.firstOrNull { it.first == method && predicate(it.second) }?.second }

  /** Waits for a request of [method] from the server, and gives its parameters. */
  fun awaitRequest(method: String, timeout: Duration = 20.seconds): Any? =
    await(timeout, "request $method") { requests.firstOrNull { it.first == method }?.second }

  private fun <T : Any> await(timeout: Duration, what: String, probe: () -> T?): T {
    val end = System.nanoTime() + timeout.inWholeNanoseconds
    while (System.nanoTime() < end) {
      probe()?.let { return it }
      Thread.sleep(20)
    }
    throw AssertionError("No $what within $timeout; notifications: ${notifications.map { it.first + " " + it.second }}, requests: ${requests.map { it.first }}")
  }
}

private fun defaultAnswer(method: String, params: Any?): Any = if (method == "secretStorage/get") SecretStorageGetResponse(null) else true
