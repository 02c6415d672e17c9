/*
 * Runs one mock-profile program for the whole class; the per-class lifecycle keeps one instance,
 * so the tests share the program and its chats. Each test registers mock commands through the mock
 * configuration port, then sends chat requests. It checks the streamed answers, the notifications,
 * the requests the program makes of the client, and the files under the program's caches and logs.
 */
package com.jetbrains.vscode.ai.backend.program

import com.google.gson.JsonParser
import com.jetbrains.vscode.ai.backend.program.StartedProgram.Companion.freePort
import java.io.File
import java.nio.file.Files
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

/** The chat jobs of the mock profile, answered by mock commands, on one started program. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ChatProgramTest {
  /**
   * The port is passed to the program at start, so program.mock reaches the same program, even
   * after a restart.
   */
  private val port = freePort()
  private val home: File = Files.createTempDirectory("program").toFile()
  /**
   * program is a var because the first test stops it and starts a new one on the same home.
   */
  private var program = start()

  /**
   * The client answers the file, object and current-code requests with fixed content, has no
   * stored secret and gives true to anything else. Start waits for auth/notify before any test
   * runs.
   */
  private fun start() = StartedProgram("--mockConfigurationPort=$port", home = home, answer = { method, _ ->
    when (method) {
      "client/getFile" -> mapOf("content" to "# Read me", "uri" to "file:///ws/README.md")
      "client/getObject" -> mapOf("objects" to listOf(mapOf("name" to "Foo", "uri" to "file:///ws/Foo.kt", "content" to "class Foo")))
      "client/getCurrentCode" -> mapOf("content" to "val current = 1")
      "secretStorage/get" -> mapOf("value" to null)
      else -> true
    }
  }).apply { start(); awaitNotification("auth/notify") }

  @AfterAll
  fun stop() = program.close()

  /**
   * A null chatId starts a new chat. The extra pairs add parameters such as chatMode.
   */
  private fun send(message: String, chatId: String? = null, vararg more: Pair<String, Any>) =
    program.request("chat/sendMessage", mapOf("message" to message, "chatId" to chatId, *more)).asJsonObject

  /**
   * Used as a pair: the streamed text first, the final chunk second.
   */
  private fun answer(uuid: String) = program.streamed("chat/messageChunk", uuid)

  @Test
  fun `H1 H4 H5 a message is answered in a stream, titled, stored, and the store's operations and a restart keep it`() {
    program.mock(port, """{"type":"ChatTextCommand","inputSubstring":"hello","output":"Hi there friend"}""")
    // The title command is keyed on "friend", a word that occurs in the answer but not in the
    // message "hello".
    program.mock(port, """{"type":"GenerateTitleCommand","inputSubstring":"friend","output":"Greeting chat"}""")
    val sent = send("hello")
    val chatId = sent["chatId"].asString
    assertEquals("Hi there friend", answer(sent["uuid"].asString).first)
    assertEquals("Greeting chat", program.awaitNotification("chat/changeTitleNotification")!!.asJsonObject["title"].asString)
    assertContains(File(program.caches, "chats/v3.json").readText(), chatId)

    assertContains(program.request("chat/getHistory", mapOf("chatId" to chatId)).toString(), "Hi there friend")
    program.request("chat/rename", mapOf("chatId" to chatId, "newName" to "Renamed"))
    program.request("chat/setOption", mapOf("chatId" to chatId, "key" to "k", "value" to "v"))
    val copy = program.request("chat/duplicate", mapOf("chatId" to chatId)).toString()
    assertContains(program.request("chat/getAllIdsAndNames").toString(), "Renamed")
    // Expects exactly the original chat and its duplicate.
    assertEquals(2, program.request("chat/all").asJsonArray.size())
    assertTrue(program.request("chat/modes").asJsonArray.map { it.asString }.containsAll(listOf("Chat", "Agent")))
    // Stopping and starting on the same home shows that the stored chat survives a restart.
    program.stop()

    program = start()
    assertContains(program.request("chat/getHistory", mapOf("chatId" to chatId)).toString(), "Hi there friend")
    program.request("chat/delete", mapOf("chatId" to chatId))
    // After the delete only the duplicate remains; its JSON serves as the failure message.
    assertEquals(1, program.request("chat/all").asJsonArray.size(), copy)
  }

  @Test
  fun `H2 the model's tool calls ask the client for a file, an object and the current code, and the answer goes on`() {
    program.mock(port, """{"type":"GetFileChatLLMFunctionCallCommand","inputSubstring":"readme","requestedFile":"README.md"}""")
    program.mock(port, """{"type":"GetObjectChatLLMFunctionCallCommand","inputSubstring":"object","requestedObject":{"entityName":"Foo","entityType":"class"}}""")
    program.mock(port, """{"type":"GetCurrentCodeChatLLMFunctionCallCommand","inputSubstring":"current"}""")
    program.mock(port, """{"type":"ChatTextCommand","inputSubstring":"tell","output":"Told you"}""")
    // Each message holds the keyword of one tool command. "tell" matches the text command, which
    // gives the final answer each time.
    for ((message, request) in listOf("tell the readme" to "client/getFile", "tell the object" to "client/getObject", "tell the current code" to "client/getCurrentCode")) {
      // The notification count before sending is passed to awaitNotification, so a notification
      // from an earlier round cannot satisfy this one.
      val count = program.notifications.size
      assertEquals("Told you", answer(send(message)["uuid"].asString).first)
      program.awaitRequest(request)
      program.awaitNotification("chat/LLMFunctionNotification", count)
    }
    // The requestedFile of the mock arrives in the client request as fileName.
    assertEquals("README.md", program.requests.first { it.first == "client/getFile" }.second!!.asJsonObject["fileName"].asString)
  }

  @Test
  fun `H3 a failing answer ends its stream with the error, and the chat answers again`() {
    program.mock(port, """{"type":"ChatErrorCommand","inputSubstring":"boom","kind":"AI_SERVER"}""")
    program.mock(port, """{"type":"ChatTextCommand","inputSubstring":"again","output":"Fine now"}""")
    val sent = send("boom")
    val final = answer(sent["uuid"].asString).second
    // An AI_SERVER error ends the stream with status 500.
    assertEquals(500, final["statusCode"].asInt)
    assertTrue(final["error"].asString.isNotEmpty())
    // Reusing the failed chat's id shows that the chat itself still answers.
    assertEquals("Fine now", answer(send("again", sent["chatId"].asString)["uuid"].asString).first)
  }

  @Test
  fun `H6 H7 H8 a patch is corrected, the mock keeps no session dump, and the mocked models are listed`() {
    program.mock(port, """{"type":"ChatTextCommand","inputSubstring":"fix-me","output":"<before>val x = 1</before><after>val x = 2</after>"}""")
    // The mock's output carries the before and after tags. The result must match them, not the
    // "val y" values sent.
    val fixed = program.request("chat/fixPatch", mapOf("userRequest" to "fix-me", "fileContent" to "val x = 1", "before" to "val y = 1", "after" to "val y = 2", "modelId" to "m")).asJsonObject
    assertEquals("val x = 1" to "val x = 2", fixed["before"].asString to fixed["after"].asString)
    assertTrue(program.request("chat/dumpLatestSession").isJsonNull)
    assertContains(program.request("models/chat").asJsonObject["models"].asJsonArray.map { it.asJsonObject["id"].asString }, "openai-gpt-3.5-turbo")
  }

  @Test
  fun `H9 C3 an agent session runs its shell call in the workspace folder and its result reaches the chat`() {
    val folder = Files.createTempDirectory("workspace").toFile().apply { resolve("marker-in-folder.txt").createNewFile() }
    program.notify("workspace/didChangeWorkspaceFolders", mapOf("event" to mapOf("added" to listOf(mapOf("uri" to folder.toURI().toString(), "name" to "ws")), "removed" to emptyList<Any>())))
    // On "explore", the mocked agent calls run_in_shell with the working folder "." in the
    // workspace folder added above.
    program.mock(port, """{"inputTrigger":"explore","events":[{"type":"MockedAgentToolCall","toolName":"run_in_shell","args":{"command":"ls; echo hi-from-shell","workingDir":".","timeoutSec":5}}]}""")
    program.mock(port, """{"type":"ChatTextCommand","inputSubstring":"explore","output":"Done"}""")
    val sent = send("explore project", null, "chatMode" to "Agent")
    // Only the last four characters of the last line are compared, since text may come before the
    // answer.
    assertEquals("Done", answer(sent["uuid"].asString).first.substringAfterLast("\n").trim().takeLast(4))
    // The shell's output, not the command line that asked for it.
    val log = File(program.logs, "server.log").readText()
    assertContains(log, Regex("(?<!echo )hi-from-shell"))
    // The marker file's name in the log shows that ls ran in the workspace folder.
    assertContains(log, "marker-in-folder.txt")
    folder.deleteRecursively()
  }

  @Test
  fun `H4 chats of the first storage format are migrated, their leading assistant prompt dropped`() {
    // A chat in the first format whose history opens with an assistant prompt.
    val chat = """{"id":"00000000-0000-0000-0000-000000000001","chatName":"Old","mode":"Chat","lastUsedProfile":"jetBrains","lastUpdateTime":1,""" +
      """"history":[{"type":"assistant","content":"Be brief"},{"type":"user","content":"q"},{"type":"assistant","content":"a"}],"options":{}}"""
    // A separate home whose caches hold only v1.json, so the program must migrate it.
    val old = Files.createTempDirectory("program").toFile().apply { resolve("caches/chats").mkdirs(); resolve("caches/chats/v1.json").writeText("[$chat]") }
    StartedProgram(home = old).use { migrated ->
      migrated.start()
      val history = migrated.request("chat/getHistory", mapOf("chatId" to "00000000-0000-0000-0000-000000000001")).asJsonObject["history"]
      // Each history entry is itself a JSON string. The dropped "Be brief" leaves q and a.
      assertEquals(listOf("q", "a"), history.asJsonArray.map { JsonParser.parseString(it.asString).asJsonObject["content"].asString })
      // Migration writes the current v3 store.
      assertTrue(File(old, "caches/chats/v3.json").exists())
    }
  }
}
