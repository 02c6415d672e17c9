/*
 * Runs the real profile's health, sign-in, licence, logout, region and request steps in a fixed
 * order on one program, and each step builds on the state the one before it left. Before start,
 * the class generates a self-signed key pair, serves StandInServers over HTTPS with it, and writes
 * an environment.json that points the program at those servers. Notification waits take a start
 * index from notifications.size before their trigger, so an earlier notification of the same kind
 * is not mistaken for the new one.
 */
package com.jetbrains.vscode.ai.backend.program

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.jetbrains.vscode.ai.backend.keytool
import com.jetbrains.vscode.ai.backend.sslContext
import java.io.File
import java.net.URI
import java.nio.file.Files
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.jupiter.api.assertThrows
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.TestMethodOrder
import standin.StandInServers

/**
 * The real profile's licensing and network jobs, in the order a new user meets them, on one started
 * program whose `environment.json` points at the stand-in servers, served over HTTPS with a
 * self-signed certificate.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class RealProgramTest {
  /**
   * Temporary folder for the key store, removed in stop.
   */
  private val keys = Files.createTempDirectory("keys").toFile()
  private val certificate = File(keys, "server.p12").let {
    keytool("-genkeypair", "-alias", "local", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-keystore", it.path, "-storepass", "secret")
    keytool("-exportcert", "-rfc", "-alias", "local", "-keystore", it.path, "-storepass", "secret")
  }
  /**
   * The same PKCS12 file backs the TLS context of the servers.
   */
  private val servers = StandInServers(https = sslContext(File(keys, "server.p12")))
  /**
   * Before start, the home folder gets the environment file and a licence preference naming id x.
   * The licence test later selects that id, and the reset test removes the file.
   */
  private val program = StartedProgram(home = Files.createTempDirectory("program").toFile().also {
    File(it, "config/JetBrains/jetbrains-ai-lsp").apply { mkdirs() }.resolve("environment.json").writeText(servers.environmentJson())
    File(it, "config/JetBrains/jetbrains-ai-lsp/LicensePreferences.json").writeText("""{"selectedLicenseId":"x"}""")
  }).apply { start() }
  /**
   * The program's settings folder, where environment.json and LicensePreferences.json live.
   */
  private val persistent = File(program.config, "JetBrains/jetbrains-ai-lsp")

  @AfterAll
  fun stop() {
    program.close()
    servers.close()
    keys.deleteRecursively()
  }

  /**
   * Waits for a screen of the given kind, looking only at notifications from index from onward.
   */
  private fun screen(kind: String, from: Int = 0) = program.awaitNotification("screenManager/screen", from) { it!!.asJsonObject["kind"].asString == kind }!!.asJsonObject

  private fun failure(kind: String, from: Int = 0) = program.awaitNotification("healthSupervisor/failure", from) { it!!.asJsonObject["kind"].asString == kind }!!.asJsonObject

  @Test
  @Order(1)
  fun `L5 L7 L8 the health check fails with SSL on the stand-in's certificate and passes once it is added`() {
    program.notify("healthSupervisor/initialized")
    // The first health check fails with kind SSL on the self-signed certificate. Its onRetryUuid
    // is what retry must send back.
    val retry = failure("SSL")["onRetryUuid"].asString
    program.notify("certificateManager/addCertificate", mapOf("alias" to "local", "certificate" to certificate))
    // The index is taken before the retry, so only a NONE failure that comes after it counts.
    val count = program.notifications.size
    program.notify("healthSupervisor/retry", retry)
    failure("NONE", count)
  }

  @Test
  @Order(2)
  fun `L1 the login screen is shown`() {
    program.notify("screenManager/initialized")
    // INITIALIZING comes first only while the activation has not yet reached the login.
    screen("JBA_USER_LOGIN")
  }

  @Test
  @Order(3)
  fun `L2 C7 C8 sign-in opens the browser, takes the redirect and stores the token`() {
    // LOG_IN makes the program ask the client to start a local callback server and to open the
    // authorize URL, and the test plays both parts.
    program.notify("screenManager/intent", mapOf("kind" to "LOG_IN"))
    val port = program.awaitRequest("httpserver/start")!!.asInt
    val authorize = URI(program.awaitRequest("vscode/env/openExternal")!!.asString)
    // The redirect must carry the same state as the authorize URL, so the state is read from its
    // query.
    val state = authorize.query.split('&').first { it.startsWith("state=") }.substringAfter('=')
    // This plays the browser's redirect with code abc. The program then sends that code to the
    // token endpoint, where tokenRequests records it.
    val page = program.request("httpserver/request", mapOf("port" to port, "method" to "GET", "url" to "http://localhost:$port/?code=abc&state=$state", "body" to ""))
    assertEquals(200, page.asJsonObject["statusCode"].asInt)
    assertEquals("jetbrains.ai.jba", program.awaitNotification("secretStorage/store")!!.asJsonObject["key"].asString)
    assertEquals("abc", servers.tokenRequests.single()["code"])
  }

  @Test
  @Order(4)
  fun `L3 the licence stand-in refuses, refresh is refused again, and the user stays unauthorized`() {
    screen("AIP_LICENSE_MISSING")
    val sync = program.awaitNotification("licenseQuickPick/sync")!!.asJsonObject
    // available is either absent or null, so no licence is offered.
    assertFalse(sync.has("available") && !sync["available"].isJsonNull)
    val count = program.notifications.size
    program.notify("licenseQuickPick/refresh")
    program.awaitNotification("licenseQuickPick/sync", count)
    // Even after selecting the preset id x, every auth/notify so far must still say unauthorized.
    program.notify("licenseQuickPick/select", "x")
    assertTrue(program.notifications.filter { it.first == "auth/notify" }.all { it.second!!.asJsonObject["state"].asString == "unauthorized" })
  }

  @Test
  @Order(5)
  fun `L4 reset forgets the licence choice and logout the token`() {
    program.notify("jba/resetLicense")
    // Polls until the preference file written before start is gone.
    program.await(30, "the licence choice gone") { true.takeIf { !File(persistent, "LicensePreferences.json").exists() } }
    val count = program.notifications.size
    program.notify("jba/logout")
    assertEquals("jetbrains.ai.jba", program.awaitNotification("secretStorage/delete")!!.asJsonObject["key"].asString)
    screen("JBA_USER_LOGIN", count)
  }

  @Test
  @Order(6)
  fun `C7 a secret changed in the editor's storage signs the user in again`() {
    // Replays the token stored at sign-in as a storage change. The licence is still refused, so
    // the screen returns to AIP_LICENSE_MISSING.
    val stored = program.notifications.first { it.first == "secretStorage/store" }.second!!.asJsonObject
    val count = program.notifications.size
    program.notify("secretStorage/onDidChange", stored)
    screen("AIP_LICENSE_MISSING", count)
  }

  @Test
  @Order(7)
  fun `C4 L8 without environment json the region setting chooses the endpoints again`() {
    // With the file deleted, the CHINA region setting chooses the endpoints, and the next health
    // failure must have kind UNKNOWN.
    File(persistent, "environment.json").delete()
    val count = program.notifications.size
    program.notify("settings/sync", mapOf("jetbrainsAI.region" to mapOf("id" to "jetbrainsAI.region", "type" to "string", "value" to "CHINA")))
    failure("UNKNOWN", count)
  }

  @Test
  @Order(8)
  fun `H7 H8 every AI request answers Unauthorized, a saved session dump replays without the server, and the bundled models are listed`() {
    // The model list must be non-empty even while every AI request is unauthorized.
    assertTrue(program.request("models/chat").asJsonObject["models"].asJsonArray.size() > 0)
    val uri = "file:///ws/Main.kt"
    program.notify("textDocument/didOpen", mapOf("textDocument" to mapOf("uri" to uri, "languageId" to "kotlin", "version" to 1, "text" to "fun a() = 1\n")))
    val range = mapOf("start" to mapOf("line" to 0, "character" to 0), "end" to mapOf("line" to 0, "character" to 5))
    for ((method, params) in listOf(
      "code/rewrite" to mapOf("uri" to uri, "instructions" to "x", "selectedRange" to range, "isRewrite" to false),
      "code/explain" to mapOf("uri" to uri, "selectedRange" to range),
      "vcs/generateCommitMessage" to mapOf("modifiedGitRepos" to emptyList<String>()),
    )) {
      val error = assertThrows<Exception>(method) { program.request(method, params) }
      // The code handler has no error decorator: its answer is LSP4J's, and the reason goes to the log and telemetry.
      val message = (error.cause as ResponseErrorException).message
      // When the message is not exactly Unauthorized, the reason is looked for in a telemetry
      // event instead.
      if (message != "Unauthorized") program.awaitNotification("telemetry/event") { it!!.asJsonObject["message"].asString.endsWith("Exception: Unauthorized") }
    }
    // The dump holds one assistant message, and chat/sendMessage must replay its content without
    // the server.
    File(program.caches, "chats").apply { mkdirs() }.resolve("dump.txt").writeText(
      "==============================================\nLLMChatAssistantMessageText(\ncontent=Replayed answer, thoughtSignature=null)\n"
    )
    val uuid = program.request("chat/sendMessage", mapOf("message" to "hello", "chatId" to null)).asJsonObject["uuid"].asString
    // Waits until the chunks for this uuid include one marked isFinal; the first chunk must then
    // hold the replayed text.
    val chunks = program.await(30, "the replayed answer") {
      program.notifications.filter { it.first == "chat/messageChunk" && it.second!!.asJsonObject["uuid"].asString == uuid }.takeIf { c -> c.any { it.second!!.asJsonObject["isFinal"]?.asBoolean == true } }
    }
    assertEquals("Replayed answer", chunks.first().second!!.asJsonObject["chunk"].asString)
  }
}
