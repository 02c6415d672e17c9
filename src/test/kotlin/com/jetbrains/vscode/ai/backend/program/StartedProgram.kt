package com.jetbrains.vscode.ai.backend.program

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.eclipse.lsp4j.jsonrpc.Endpoint
import org.eclipse.lsp4j.jsonrpc.RemoteEndpoint
import org.eclipse.lsp4j.jsonrpc.json.JsonRpcMethod
import org.eclipse.lsp4j.jsonrpc.json.MessageJsonHandler
import org.eclipse.lsp4j.jsonrpc.json.StreamMessageConsumer
import org.eclipse.lsp4j.jsonrpc.json.StreamMessageProducer

/**
 * The program started as its README starts it (the same main, the build's class path) in a folder
 * of its own, with an editor's end of the JSON-RPC connection: every server notification is
 * recorded, every server request answered by [answer] (by default: no stored secrets, granted).
 */
class StartedProgram(
  vararg args: String,
  private val answer: (method: String, params: JsonElement?) -> Any? = { method, _ -> if (method == "secretStorage/get") mapOf("value" to null) else true },
  overSocket: Boolean = false,
  val home: File = Files.createTempDirectory("program").toFile(),
) : AutoCloseable {
  val gson = Gson()
  val notifications: MutableList<Pair<String, JsonElement?>> = CopyOnWriteArrayList()
  val requests: MutableList<Pair<String, JsonElement?>> = CopyOnWriteArrayList()
  val caches = File(home, "caches")
  val config = File(home, "config").apply { File(this, "JetBrains/jetbrains-ai-lsp").mkdirs() }
  val logs = File(home, "log").apply { mkdirs() }
  val process: Process
  private val remote: RemoteEndpoint

  init {
    val socket = if (overSocket) ServerSocket(0, 1, InetAddress.getLoopbackAddress()) else null
    val command = listOf(
      File(System.getProperty("java.home"), "bin/java").path, "-cp", System.getProperty("java.class.path"),
      "com.jetbrains.vscode.ai.backend.MainKt", "--logDirectory=$logs", "--extensionVersion=1.0.0-test",
      "--globalCachesFolder=$caches", *args,
    ) + listOfNotNull(socket?.let { "--port=${it.localPort}" })
    process = ProcessBuilder(command).directory(home).redirectError(File(home, "stderr.txt"))
      .apply { environment()["XDG_CONFIG_HOME"] = config.path }.start()
    val (input, output) = socket?.use { it.soTimeout = 30_000; it.accept().let { s -> s.getInputStream() to s.getOutputStream() } }
      ?: (process.inputStream to process.outputStream)
    remote = connect(input, output)
  }

  private fun connect(input: InputStream, output: OutputStream): RemoteEndpoint {
    // Every method's parameters and results are read as plain JSON.
    val anyMethod = object : HashMap<String, JsonRpcMethod>() {
      override fun get(key: String) = JsonRpcMethod.request(key, JsonElement::class.java, JsonElement::class.java)
    }
    val json = MessageJsonHandler(anyMethod)
    lateinit var endpoint: RemoteEndpoint
    val local = object : Endpoint {
      override fun request(method: String, parameter: Any?): CompletableFuture<*> {
        requests += method to parameter as JsonElement?
        return CompletableFuture.supplyAsync { answer(method, parameter as JsonElement?) }
      }

      override fun notify(method: String, parameter: Any?) {
        notifications += method to parameter as JsonElement?
      }
    }
    endpoint = RemoteEndpoint(StreamMessageConsumer(output, json), local)
    json.methodProvider = endpoint
    thread(isDaemon = true) { runCatching { StreamMessageProducer(input, json).listen(endpoint) } }
    return endpoint
  }

  /** Sends a request and gives its result; an error answer throws. */
  fun request(method: String, params: Any? = null): JsonElement =
    remote.request(method, params).get(30, TimeUnit.SECONDS) as JsonElement? ?: JsonNull.INSTANCE

  fun notify(method: String, params: Any? = null) = remote.notify(method, params)

  /**
   * `initialize` with no workspace, then what the editor sends next: `initialized`, and that its
   * secret storage and callback server are there.
   */
  fun start(): JsonElement = request("initialize", mapOf("processId" to null, "rootUri" to null, "capabilities" to emptyMap<String, Any>()))
    .also {
      notify("initialized", emptyMap<String, Any>())
      notify("secretStorage/initialized")
      notify("httpserver/initialized")
    }

  /** The first notification of [method] from the [from]th on that [predicate] accepts. */
  fun awaitNotification(method: String, from: Int = 0, seconds: Long = 30, predicate: (JsonElement?) -> Boolean = { true }): JsonElement? =
    await(seconds, "notification $method") { notifications.drop(from).firstOrNull { it.first == method && predicate(it.second) }?.let { listOf(it.second) } }.first()

  /** The stream of [uuid] on the chunk notification [method], once final: its text and its final chunk. */
  fun streamed(method: String, uuid: String): Pair<String, JsonObject> {
    val last = awaitNotification(method) { it!!.asJsonObject.let { c -> c["uuid"].asString == uuid && c["isFinal"]?.asBoolean == true } }!!.asJsonObject
    val text = notifications.filter { it.first == method && it.second!!.asJsonObject["uuid"].asString == uuid }
      .mapNotNull { it.second!!.asJsonObject["chunk"]?.takeUnless(JsonElement::isJsonNull)?.asString }.joinToString("")
    return text to last
  }

  fun awaitRequest(method: String, seconds: Long = 30): JsonElement? =
    await(seconds, "request $method") { requests.firstOrNull { it.first == method }?.let { listOf(it.second) } }.first()

  fun <T : Any> await(seconds: Long, what: String, probe: () -> T?): T {
    val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
    while (System.nanoTime() < end) {
      probe()?.let { return it }
      Thread.sleep(20)
    }
    throw AssertionError("No $what within ${seconds}s; notifications: ${notifications.map { it.first }}; requests: ${requests.map { it.first }}\n" +
      File(home, "stderr.txt").readText().takeLast(3000))
  }

  /**
   * Sends one mock command line to the mock configuration port, as the extension's tests do, and
   * waits until the program has taken it and closed the connection.
   */
  fun mock(port: Int, line: String) = Socket(InetAddress.getLoopbackAddress(), port).use {
    it.getOutputStream().write("$line\n".toByteArray())
    it.getInputStream().read()
  }

  /** `shutdown` and `exit`, then the exit code. */
  fun stop(): Int {
    request("shutdown")
    notify("exit")
    check(process.waitFor(30, TimeUnit.SECONDS)) { "The program did not exit" }
    return process.exitValue()
  }

  companion object {
    fun freePort(): Int = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
  }

  override fun close() {
    process.destroyForcibly()
    home.deleteRecursively()
  }
}
