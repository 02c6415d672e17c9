/*
 * Tests usage statistics end to end in realContainer. Events logged through StatisticsHandler are
 * read back from the JSON lines under logDir, the events schema is parsed for its groups, and
 * StatisticsSender posts finished log files to servers from StandInServers. Each test that reads
 * the log first deletes logDir, since it lies in the persistent folder. The last two tests check
 * that ids stay stable, read the first quota notification of the mocked quota service, and check
 * that a quota refresh ends.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics

import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.server.GrazieContext
import ai.grazie.model.auth.GrazieAgent
import com.jetbrains.vscode.ai.backend.RecordingClient
import ai.grazie.code.lsp.server.services.LanguageClientProvider
import com.jetbrains.vscode.ai.backend.configuration.AppScope
import com.jetbrains.vscode.ai.backend.features.ExceptionSubmitterHandler
import com.jetbrains.vscode.ai.backend.features.FrontendGeneratedStatisticsEventLogRequestData
import com.jetbrains.vscode.ai.backend.features.FrontendStatisticsEventLogRequestData
import com.jetbrains.vscode.ai.backend.features.StatisticsGetStateEventsResponse
import com.jetbrains.vscode.ai.backend.features.StatisticsHandler
import com.jetbrains.vscode.ai.backend.features.quota.MockedQuotaServiceImpl
import com.jetbrains.vscode.ai.backend.features.quota.QuotaHandlerImpl
import com.jetbrains.vscode.ai.backend.features.quota.QuotaInfo
import com.jetbrains.vscode.ai.backend.features.quota.QuotaService
import com.jetbrains.vscode.ai.backend.persistentFile
import com.jetbrains.vscode.ai.backend.realContainer
import com.jetbrains.vscode.ai.backend.usagestatistics.reporting.StatisticsJobsScheduler
import com.jetbrains.vscode.ai.backend.usagestatistics.reporting.StatisticsSender
import com.jetbrains.vscode.ai.backend.services.vscode.SecretStorageGetResponse
import java.io.File
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import standin.StandInServers

class StatisticsTest {
  /**
   * The parent of a file under the persistent folder is the log folder itself.
   */
  private val logDir = persistentFile("fus/event-log-data/logs/VSCODE_AI/x").parentFile
  private val client = RecordingClient()

  /**
   * All log lines in file-name order, each parsed as a JSON object; an absent folder gives an
   * empty list.
   */
  private fun lines() = logDir.listFiles().orEmpty().sortedBy { it.name }.flatMap { it.readLines() }.map { Json.parseToJsonElement(it).jsonObject }

  @Test
  fun `a client event is written as one validated line, the scheme lists every group, and the older path reports its error`() {
    logDir.deleteRecursively()
    realContainer(client).use { context ->
      val statistics = context.getBean(StatisticsHandler::class.java)
      statistics.logGeneratedCounterUsagesCollectorEvent(
        FrontendGeneratedStatisticsEventLogRequestData(
          "vscai.chat",
          """{"${'$'}type":"vscai.chat:messageSent","chatMode":"CHAT","llmModelId":"some-other-model","hasCurrentFileContext":true,"contextAttachmentsNumber":4}""",
        )
      )

      val line = lines().single()
      assertEquals("vscai.chat", line["group"]!!.jsonObject["id"]!!.jsonPrimitive.content)
      val event = line["event"]!!.jsonObject
      assertEquals("messageSent", event["id"]!!.jsonPrimitive.content)
      val data = event["data"]!!.jsonObject.mapValues { it.value.jsonPrimitive.content }
      // Validation trace: chatMode and the flag pass as sent, llmModelId is logged as modelId with
      // a value outside the accepted ones replaced by validation.rejected, and 4 attachments fall
      // into the bucket 3+.
      assertEquals(mapOf("chatMode" to "CHAT", "modelId" to "validation.rejected", "hasCurrentFileContext" to "true", "contextAttachmentsNumber" to "3+"), data)

      // The schema is a JSON string whose scheme array holds one entry per group, each with its
      // version and events.
      val scheme = Json.parseToJsonElement(statistics.getEventsSchema().get()).jsonObject["scheme"]!!.jsonArray.map { it.jsonObject }
      val chat = scheme.single { it["id"]!!.jsonPrimitive.content == "vscai.chat" }
      assertEquals(8, chat["version"]!!.jsonPrimitive.int)
      assertEquals(listOf("messageSent", "responseSessionFinished", "chatModeUpdated"), chat["schema"]!!.jsonArray.map { it.jsonObject["event"]!!.jsonPrimitive.content })
      assertContains(scheme.map { it["id"]!!.jsonPrimitive.content }, "vscai.authorization")

      // The older entry point takes the event name and raw data apart and fails for this event,
      // naming group and event in its message.
      val older = assertThrows<IllegalArgumentException> {
        statistics.logCounterUsagesCollectorEvent(FrontendStatisticsEventLogRequestData("vscai.actions", "action.invoked", """{"actionId":"x"}"""))
      }
      assertEquals("Deserialized data object not specified in vscai.actions: action.invoked", older.message)
    }
  }

  @Test
  fun `the editor's state events that the client reports are logged as validated events of their group`() {
    logDir.deleteRecursively()
    // This client answers statistics/getStateEvents with one environment event whose data is
    // itself a JSON string, and any other request with an empty secret.
    val editor = RecordingClient { method, _ ->
      if (method == "statistics/getStateEvents")
        StatisticsGetStateEventsResponse("""[{"eventId":"environment","serializedData":"{\"vscodeVersion\":\"1.96.2\",\"uiKind\":\"tv\"}"}]""")
      else SecretStorageGetResponse(null)
    }
    realContainer(editor).use { context ->
      runBlocking { context.getBean(StatisticsJobsScheduler::class.java).logApplicationStates() }
      val events = lines().filter { it["group"]!!.jsonObject["id"]!!.jsonPrimitive.content == "vsc.info" }.map { it["event"]!!.jsonObject }
      val event = events.single { it["id"]!!.jsonPrimitive.content == "environment" }
      // The version passes its regular expression; a UI kind outside the listed ones is rejected.
      assertEquals(mapOf("vscodeVersion" to "1.96.2", "uiKind" to "validation.rejected"), event["data"]!!.jsonObject.mapValues { it.value.jsonPrimitive.content })
    }
  }

  @Test
  fun `the log rolls over at its size limit and the sender posts the finished files, keeping them while the endpoint fails`() {
    logDir.deleteRecursively()
    StandInServers().use { servers ->
      realContainer(client, "--statisticsConfigUrl=${servers.url}/statistics/config.json").use { context ->
        val statistics = context.getBean(StatisticsHandler::class.java)
        // Sixty events must pass the size limit, so more than one file has to exist, each at most
        // 10240 bytes plus a 400-byte margin.
        repeat(60) {
          statistics.logGeneratedCounterUsagesCollectorEvent(
            FrontendGeneratedStatisticsEventLogRequestData("vscai.actions", """{"${'$'}type":"vscai.actions:action.invoked","actionId":"jetbrains.ai.askAI"}""")
          )
        }
        val files = logDir.listFiles()!!
        assertTrue(files.size > 1 && files.all { it.length() <= 10240 + 400 }, files.map { it.length() }.toString())

        // The servers are closed before send, so posting fails and every file must still be there.
        servers.close()
        runBlocking { context.getBean(StatisticsSender::class.java).send() }
        assertEquals(files.size, logDir.listFiles()!!.size)
      }
    }
    // A new container over new servers sends the kept files: all 60 lines arrive, counted across
    // the posted bodies without blank lines, and the folder ends empty.
    StandInServers().use { servers ->
      realContainer(client, "--statisticsConfigUrl=${servers.url}/statistics/config.json").use { context ->
        runBlocking { context.getBean(StatisticsSender::class.java).send() }
        assertEquals(60, servers.receivedLogs.sumOf { it.lines().count(String::isNotBlank) })
        assertEquals(emptyList<File>(), logDir.listFiles()!!.toList())
      }
    }
  }

  @Test
  fun `the host id and the installation id stay the same, and the quota state reaches the client as percent and refill hours`() {
    realContainer(client).use { context ->
      val hostId = context.getBean(ExceptionSubmitterHandler::class.java).getHostId().get()
      val updates = context.getBean(StatisticsHandler::class.java).getUpdatesData().get()
      assertEquals(hostId, context.getBean(ExceptionSubmitterHandler::class.java).getHostId().get())
      assertEquals(updates, context.getBean(StatisticsHandler::class.java).getUpdatesData().get())

    }
    // The mock profile's quota service, as its quota handler is joined to it.
    AppScope().let { scope ->
      QuotaHandlerImpl(scope, LanguageClientProvider().apply { client = this@StatisticsTest.client.client }, MockedQuotaServiceImpl()).initialized()
      val quota = client.awaitNotification("quota/set") as QuotaInfo
      scope.shutdown()
      assertEquals(50f, quota.percent)
      assertContains(119..120, quota.refillHours!!)
    }
  }

  @Test
  fun `a quota refresh ends when the fetched quota is the one already known`() {
    realContainer(client).use { context ->
      context.getBean(Clients::class.java).update(GrazieContext("token", null, "http://127.0.0.1:1", GrazieAgent("test", "1")))
      val quota = context.getBean(QuotaService::class.java)
      // The gateway stand-in has no quota to give, so each fetch gives the same empty state.
      runBlocking {
        // The timeout turns a refresh that never returns into a failed test; both refreshes must
        // return, and the state stays null.
        withTimeout(10.seconds) {
          quota.refresh()
          quota.refresh()
        }
      }
      assertEquals(null, quota.state.value)
    }
  }
}
