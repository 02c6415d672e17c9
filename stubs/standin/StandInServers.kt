// Plain stand-in for the servers the program talks to that cannot be had here (outside code): the
// account sign-in server (its OAuth configuration, the resource mapping, a sign-in page and a token
// endpoint that issues an unsigned token with an email claim for any code) and the usage-statistics
// server (its configuration, empty validation rules and an endpoint that accepts log files). It listens on 127.0.0.1.
//
// Start: java -cp target/ai-backend.jar standin.StandInServersKt [--port=<n>] [--environmentJson=<file>]
// With --environmentJson it writes the environment.json that points the real profile at it.
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.SSLContext

class StandInServers(port: Int = 0, https: SSLContext? = null, private val email: String = "user@example.com") : AutoCloseable {
  private val address = InetSocketAddress(InetAddress.getLoopbackAddress(), port)
  private val server = if (https == null) HttpServer.create(address, 0) else HttpsServer.create(address, 0).apply {
    httpsConfigurator = HttpsConfigurator(https)
  }
  val url: String get() = "${if (server is HttpsServer) "https" else "http"}://127.0.0.1:${server.address.port}"

  /** The bodies of the log files posted to the statistics endpoint, in order. */
  val receivedLogs: MutableList<String> = CopyOnWriteArrayList()

  /** The forms posted to the token endpoint, in order. */
  val tokenRequests: MutableList<Map<String, String>> = CopyOnWriteArrayList()

  init {
    server.createContext("/Account.xml") {
      it.respond(
        200, "application/xml",
        "<config><oauth><clientId>stand-in</clientId><scope>openid</scope>" +
          "<authEndpoint>$url/authorize</authEndpoint><tokenEndpoint>$url/token</tokenEndpoint></oauth></config>",
      )
    }
    server.createContext("/ResourceMapping.json") { it.respond(200, "application/json", "[]") }
    server.createContext("/authorize") { exchange ->
      val query = exchange.requestURI.rawQuery.orEmpty().form()
      val redirect = "${query["redirect_uri"]}/?code=stand-in-code&state=${query["state"]}"
      exchange.responseHeaders.add("Location", redirect)
      exchange.respond(302, "text/plain", redirect)
    }
    server.createContext("/token") { exchange ->
      val form = exchange.requestBody.readAllBytes().decodeToString().form()
      tokenRequests += form
      // A refresh answers for the user of the sign-in that the refresh token came from.
      val code = form["code"] ?: form["refresh_token"]?.removePrefix("refresh-")
      if (code.isNullOrEmpty()) {
        exchange.respond(400, "application/json", """{"error":"invalid_grant","error_description":"no code"}""")
      } else {
        exchange.respond(200, "application/json", account(code))
      }
    }
    server.createContext("/statistics/config.json") {
      it.respond(200, "application/json", """{"endpoints":{"send":"$url/statistics/send","metadata":"$url/statistics/metadata"}}""")
    }
    // The validation rules: none beyond the fields' own.
    server.createContext("/statistics/metadata") { it.respond(200, "application/json", "{}") }
    server.createContext("/statistics/send") { exchange ->
      receivedLogs += exchange.requestBody.readAllBytes().decodeToString()
      exchange.respond(200, "application/json", "{}")
    }
    server.start()
  }

  /** The environment.json content that points the real profile at these servers. */
  fun environmentJson(): String = environmentJson(url)

  override fun close() = server.stop(0)

  /** An account answer whose id token is unsigned and names the user by the code's hash. */
  private fun account(code: String): String {
    val encoder = Base64.getUrlEncoder().withoutPadding()
    val header = encoder.encodeToString("""{"alg":"none"}""".toByteArray())
    val payload = encoder.encodeToString("""{"sub":"user-${code.hashCode().toUInt()}","email":"$email"}""".toByteArray())
    return """{"id_token":"$header.$payload.","refresh_token":"refresh-$code","expires_in":3600,""" +
      """"access_token":"access-$code","scope":"openid","token_type":"Bearer"}"""
  }

  companion object {
    /** The environment.json content that points the real profile at stand-in servers at [url]. */
    fun environmentJson(url: String): String =
      """{"title":"Stand-in","jbaXml":"$url/Account.xml","aiEndpoint":"$url/AIPlatform.json","mappingEndpoint":"$url/ResourceMapping.json"}"""
  }

  private fun String.form(): Map<String, String> = split('&').filter { '=' in it }.associate {
    val (key, value) = it.split('=', limit = 2)
    URLDecoder.decode(key, Charsets.UTF_8) to URLDecoder.decode(value, Charsets.UTF_8)
  }

  private fun HttpExchange.respond(status: Int, contentType: String, body: String) {
    val bytes = body.toByteArray()
    responseHeaders.add("Content-Type", contentType)
    sendResponseHeaders(status, bytes.size.toLong())
    responseBody.use { it.write(bytes) }
  }
}

fun main(args: Array<String>) {
  fun arg(key: String) = args.firstOrNull { it.startsWith("--$key=") }?.substringAfter('=')
  val servers = StandInServers(arg("port")?.toInt() ?: 0)
  arg("environmentJson")?.let { File(it).apply { parentFile?.mkdirs() }.writeText(servers.environmentJson()) }
  println("Stand-in servers listening on ${servers.url}")
  println("Statistics configuration: ${servers.url}/statistics/config.json")
  Thread.currentThread().join()
}
