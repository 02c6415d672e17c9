/*
 * Network helpers for tests: running the running JDK's keytool, building a server TLS context from
 * a PKCS12 store, and a loopback proxy that records request lines.
 */
package com.jetbrains.vscode.ai.backend

import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.security.KeyStore
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.concurrent.thread

fun keytool(vararg args: String): String {
  // stderr is merged into stdout so that the failure message below carries everything the tool
  // printed.
  val process = ProcessBuilder(File(System.getProperty("java.home"), "bin/keytool").path, *args).redirectErrorStream(true).start()
  val output = process.inputStream.readAllBytes().decodeToString()
  check(process.waitFor() == 0) { output }
  return output
}

fun sslContext(keyStore: File): SSLContext {
  // The store and its key use the same fixed password, so any keystore given here must have been
  // made with it.
  val store = KeyStore.getInstance("PKCS12").apply { keyStore.inputStream().use { load(it, "secret".toCharArray()) } }
  val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store, "secret".toCharArray()) }
  // Null trust managers and a null random source let the JDK use its defaults.
  return SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
}

/** A proxy on 127.0.0.1 that records each request line and answers nothing. */
class ProxyRecorder : AutoCloseable {
  private val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
  val port = socket.localPort
  val requests: MutableList<String> = CopyOnWriteArrayList()

  init {
    thread(isDaemon = true) {
      while (!socket.isClosed) {
        // Reads only the first line and drops the protocol, so "CONNECT host:443 HTTP/1.1" is
        // recorded as "CONNECT host:443". Errors are swallowed so that the loop runs until close.
        runCatching { socket.accept().use { requests += it.getInputStream().bufferedReader().readLine().substringBeforeLast(" HTTP") } }
      }
    }
  }

  fun awaitRequest(line: String) {
    // 1500 checks 20 ms apart give about 30 seconds.
    repeat(1500) { if (line in requests) return; Thread.sleep(20) }
    throw AssertionError("no $line in $requests")
  }

  override fun close() = socket.close()
}
