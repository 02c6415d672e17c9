/*
 * Checks start-up logging, stored defaults, error paths of cancel and callback requests, the
 * screen and quota notifications, and usage statistics on one program started in the mock profile
 * with INFO logging. All tests share the program, so its log, cache and config folders build up
 * across them. Each test finds its own effect either by waiting for a notification whose payload
 * matches, or by polling with program.await until its block returns a non-null value.
 */
package com.jetbrains.vscode.ai.backend.program

import com.google.gson.JsonParser
import com.jetbrains.vscode.ai.backend.program.StartedProgram.Companion.freePort
import java.io.File
import java.net.InetAddress
import java.net.Socket
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.assertThrows

/** The start, core, screen and statistics jobs of the mock profile, on one started program. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class MockProgramTest {
  private val port = freePort()
  /**
   * Unlike the code tests, this start does not wait for auth/notify; the log test waits for it
   * itself.
   */
  private val program = StartedProgram("--mockConfigurationPort=$port", "--logLevel=INFO").apply { start() }

  @AfterAll
  fun stop() = program.close()

  @Test
  fun `C2 the log file is written and a severe failure reaches the client as telemetry`() {
    program.awaitNotification("auth/notify")
    // A line that is not a command is sent, and server.log must later show it as received.
    program.mock(port, "not a command")
    // A connection closed before its line fails the registration.
    Socket(InetAddress.getLoopbackAddress(), port).close()
    // The failure from the closed connection has to reach the client as a telemetry event with
    // this message.
    program.awaitNotification("telemetry/event") { it!!.asJsonObject["message"].asString == "Failed to handle message from client" }
    assertContains(File(program.logs, "server.log").readText(), "Received from client: not a command")
  }

  @Test
  fun `C5 the default model id is kept in the user cache and read back by a request`() {
    program.notify("defaults/chat/setModelId", mapOf("mode" to "Chat", "modelId" to "model-x"))
    // The block returns null until some file under the caches folder contains model-x.
    program.await(30, "stored model id") { program.caches.walk().firstOrNull { it.isFile && "model-x" in it.readText() } }
    assertEquals("model-x", program.request("defaults/chat/getModelId", mapOf("mode" to "Chat")).asJsonObject["modelId"].asString)
  }

  @Test
  fun `C6 cancelling a method that does not stream is an error`() {
    // chat/all does not stream, so the cancel is refused. The server's ResponseErrorException
    // arrives as the cause of the exception that request throws.
    val error = assertThrows<Exception> { program.request("/cancelRequest", mapOf("method" to "chat/all", "params" to mapOf("uuid" to "u"))) }
    assertTrue(error.cause is ResponseErrorException, error.toString())
  }

  @Test
  fun `C8 a callback request for a port with no server is an error`() {
    val error = assertThrows<Exception> {
      // No callback server runs on port 1, so the request fails and the failure is also sent as
      // telemetry.
      program.request("httpserver/request", mapOf("port" to 1, "method" to "GET", "url" to "http://localhost:1/x", "body" to ""))
    }
    assertTrue(error.cause is ResponseErrorException, error.toString())
    program.awaitNotification("telemetry/event") { it!!.asJsonObject["message"].asString == "Internal error: server not found" }
  }

  @Test
  fun `L1 the mock activation shows the main screen`() {
    program.notify("screenManager/initialized")
    assertEquals("MAIN_SCREEN", program.awaitNotification("screenManager/screen")!!.asJsonObject["kind"].asString)
  }

  @Test
  fun `S1 S2 S6 the events scheme lists the groups, and the ids stay the same`() {
    // The schema arrives as a JSON string, so it is parsed again before its scheme array is read.
    val scheme = JsonParser.parseString(program.request("statistics/getEventsSchema").asString).asJsonObject["scheme"].asJsonArray
    assertContains(scheme.map { it.asJsonObject["id"].asString }, "vscai.chat")
    // Two calls must return equal data and a non-empty machineId, and the host id is checked for
    // repeatability in the same way.
    val updates = program.request("statistics/getUpdatesData")
    assertEquals(updates, program.request("statistics/getUpdatesData"))
    assertTrue(updates.asJsonObject["machineId"].asString.isNotEmpty())
    val hostId = program.request("exceptionSubmitter/getHostId").asString
    assertEquals(hostId, program.request("exceptionSubmitter/getHostId").asString)
  }

  @Test
  fun `S3 S4 a client event becomes one line of the event log, and the older path reports its error`() {
    // The event log files are written under the program's config folder.
    val logs = File(program.config, "JetBrains/jetbrains-ai-lsp/fus/event-log-data/logs/VSCODE_AI")
    program.notify("statistics/logGeneratedCounterUsagesCollectorEvent", mapOf(
      "groupId" to "vscai.actions", "serializedData" to """{"${'$'}type":"vscai.actions:action.invoked","actionId":"jetbrains.ai.askAI"}""",
    ))
    // singleOrNull stays null while there are zero lines or more than one, so the wait succeeds
    // only when exactly one line exists across all log files.
    val line = program.await(30, "event log line") { logs.listFiles()?.flatMap { it.readLines() }?.singleOrNull() }
    assertEquals("action.invoked", JsonParser.parseString(line).asJsonObject["event"].asJsonObject["id"].asString)

    // The older method is sent with an empty serializedFields object, and the test waits until its
    // error text appears in server.log.
    program.notify("statistics/logCounterUsagesCollectorEvent", mapOf("groupId" to "vscai.actions", "eventId" to "action.invoked", "serializedFields" to "{}"))
    program.await(30, "the older path's error in the log") { File(program.logs, "server.log").readText().takeIf { "Deserialized data object not specified" in it } }
  }

  @Test
  fun `S7 the mocked quota reaches the client as percent left and hours to refill`() {
    program.notify("quota/initialized")
    val quota = program.awaitNotification("quota/set")!!.asJsonObject
    assertEquals(50, quota["percent"].asInt)
    assertContains(119..120, quota["refillHours"].asInt)
  }
}
