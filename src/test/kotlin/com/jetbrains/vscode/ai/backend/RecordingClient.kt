package com.jetbrains.vscode.ai.backend

import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList
import org.eclipse.lsp4j.jsonrpc.Endpoint

/**
 * A client's remote proxy as the launcher makes it (the client interface and a JSON-RPC endpoint),
 * recording each notification; requests are answered by [answer].
 */
class RecordingClient(private val answer: (method: String, params: Any?) -> Any? = { _, _ -> null }) {
  val notifications: MutableList<Pair<String, Any?>> = CopyOnWriteArrayList()

  val client: VsCodeAiLanguageClient = Proxy.newProxyInstance(
    javaClass.classLoader,
    arrayOf(VsCodeAiLanguageClient::class.java, Endpoint::class.java),
  ) { _, method, args ->
    when (method.name) {
      "notify" -> notifications.add(args[0] as String to args[1]).let { null }
      "request" -> java.util.concurrent.CompletableFuture.completedFuture(answer(args[0] as String, args[1]))
      else -> answer(method.name, args?.firstOrNull())
    }
  } as VsCodeAiLanguageClient
}
