/*
 * Drives the code, completion, commit message and cancellation requests of one program that is
 * started once in the mock profile, and checks both the direct replies and the streamed chunk
 * notifications. Each test first registers mock commands on the configuration port with
 * program.mock and then sends its request. The answer helper gathers a stream by the uuid that the
 * request returned. The program, its open documents and its mocks are shared by all tests in the
 * class, so each test opens its own file name and keys its mocks on its own instructions, file or
 * diff.
 */
package com.jetbrains.vscode.ai.backend.program

import com.jetbrains.vscode.ai.backend.program.StartedProgram.Companion.freePort
import java.io.File
import java.nio.file.Files
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance

/** The code, completion and VCS jobs of the mock profile, answered by mock commands, on one started program. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class CodeProgramTest {
  /**
   * The same port goes to the program's command line and to every program.mock call, so the test
   * and the program meet on one configuration channel.
   */
  private val port = freePort()
  /**
   * The answer lambda replies to requests that the program sends to the client: client/getFile
   * returns the Closed.kt text for the closed-file test, secretStorage/get returns a null value,
   * and anything else gets true. Tests run only after an auth/notify notification has arrived.
   */
  private val program = StartedProgram("--mockConfigurationPort=$port", answer = { method, _ ->
    when (method) {
      "client/getFile" -> mapOf("content" to "fun closed() = 1\n", "uri" to "file:///ws/Closed.kt")
      "secretStorage/get" -> mapOf("value" to null)
      else -> true
    }
  }).apply { start(); awaitNotification("auth/notify") }

  @AfterAll
  fun stop() = program.close()

  private fun range(fromLine: Int, fromChar: Int, toLine: Int, toChar: Int) =
    mapOf("start" to mapOf("line" to fromLine, "character" to fromChar), "end" to mapOf("line" to toLine, "character" to toChar))

  /**
   * Sends didOpen at version 1 and returns the uri built from name, so later requests can name the
   * document.
   */
  private fun open(name: String, text: String) = "file:///ws/$name".also {
    program.notify("textDocument/didOpen", mapOf("textDocument" to mapOf("uri" to it, "languageId" to "kotlin", "version" to 1, "text" to text)))
  }

  /**
   * The pair's first part is compared with the expected joined text, and its second part is read
   * for statusCode or error when a stream fails.
   */
  private fun answer(uuid: String, method: String = "code/messageChunk") = program.streamed(method, uuid)

  @Test
  fun `K1 K2 a rewrite widens the selection, one that is not keeps it, and both stream the new code of the edited document`() {
    val uri = open("Main.kt", "fun answer(): Int {\n    return 1\n}\n")
    program.notify("textDocument/didChange", mapOf("textDocument" to mapOf("uri" to uri, "version" to 2),
      "contentChanges" to listOf(mapOf("range" to range(1, 11, 1, 12), "text" to "7"), mapOf("range" to range(1, 12, 1, 12), "text" to "0"))))
    program.notify("textDocument/didSave", mapOf("textDocument" to mapOf("uri" to uri)))
    // The two items "return " and "8" are streamed in order and joined by the answer helper into
    // "return 8".
    program.mock(port, """{"type":"CodeGenerateCommand","instructions":"faster","code":"return 70","items":["return ","8"]}""")
    // Columns 4..12 cover "return 7", which is part of the line. With isRewrite true, the reply
    // widens this to whole lines.
    val reply = program.request("code/rewrite", mapOf("uri" to uri, "instructions" to "make it faster", "selectedRange" to range(1, 4, 1, 12), "isRewrite" to true)).asJsonObject
    // A rewrite takes whole lines.
    assertEquals(program.gson.toJsonTree(range(1, 0, 2, 0)), reply["rangeToModify"])
    assertEquals("return 8", answer(reply["uuid"].asString).first)
    // The selection 4..13 spans exactly "return 70", and with isRewrite false rangeToModify comes
    // back unchanged.
    val edit = program.request("code/rewrite", mapOf("uri" to uri, "instructions" to "make it faster", "selectedRange" to range(1, 4, 1, 13), "isRewrite" to false)).asJsonObject
    assertEquals(program.gson.toJsonTree(range(1, 4, 1, 13)), edit["rangeToModify"])
    assertEquals("return 8", answer(edit["uuid"].asString).first)

    // The request still returns a uuid. The failure with errorCode 500 arrives inside the stream
    // as statusCode, not as a request error.
    program.mock(port, """{"type":"CodeGenerateErrorCommand","instructions":"explode","code":"","errorCode":500}""")
    val failed = program.request("code/rewrite", mapOf("uri" to uri, "instructions" to "explode", "selectedRange" to range(1, 4, 1, 12), "isRewrite" to false))
    assertEquals(500, answer(failed.asJsonObject["uuid"].asString).second["statusCode"].asInt)
  }

  @Test
  fun `K1 K3 a doc comment is streamed for a closed file that the client hands over`() {
    // The file is opened and closed at once, so its text has to be fetched from the client through
    // the lambda's client/getFile reply.
    val uri = open("Closed.kt", "fun closed() = 1\n")
    program.notify("textDocument/didClose", mapOf("textDocument" to mapOf("uri" to uri)))
    program.mock(port, """{"type":"CodeGenerateCommand","instructions":"closed","code":"","items":["/** Returns one. */"]}""")
    val reply = program.request("code/document", mapOf("uri" to uri, "selectedRange" to range(0, 4, 0, 10))).asJsonObject
    assertContains(answer(reply["uuid"].asString).first, "/** Returns one. */")
    program.awaitRequest("client/getFile")
  }

  @Test
  fun `K4 K5 K6 K7 explain, find errors, generate and convert stream their answers`() {
    val uri = open("Explained.kt", "fun explained(): Int {\n    return 1\n}\n")
    program.mock(port, """{"type":"ChatTextCommand","inputSubstring":"return 1","output":"Returns one."}""")
    program.mock(port, """{"type":"CodeGenerateCommand","instructions":"add main","code":"","items":["fun main() {}"]}""")
    program.mock(port, """{"type":"CodeGenerateCommand","instructions":"Python code to Rust","code":"","items":["let x = 1;"]}""")
    for ((call, expected) in listOf(
      "code/explain" to mapOf("uri" to uri, "selectedRange" to range(1, 4, 1, 12)),
      "code/findErrors" to mapOf("uri" to uri, "selectedRange" to range(1, 4, 1, 12)),
      "code/generate" to mapOf("uri" to uri, "instructions" to "add main", "offset" to 35),
      "code/convertSnippet" to mapOf("sourceLanguage" to "python", "targetLanguage" to "rust", "snippet" to "x = 1"),
    ).zip(listOf("Returns one.", "Returns one.", "fun main() {}", "let x = 1;"))) {
      val (method, params) = call
      // The method name is passed as the assertion message, so a failure names the request.
      assertEquals(expected, answer(program.request(method, params).asJsonObject["uuid"].asString).first, method)
    }
  }

  @Test
  fun `K8 the commit message is streamed from the repository's diff`() {
    // This builds a repository with one commit and then changes README without committing, so the
    // working tree has a diff touching README.
    val repo = Files.createTempDirectory("repo").toFile()
    // User name and email are given with -c, so the commit needs no global git configuration. Any
    // nonzero exit fails the test.
    fun git(vararg args: String) = assertEquals(0, ProcessBuilder("git", "-C", repo.path, "-c", "user.name=t", "-c", "user.email=t@example.com", *args).inheritIO().start().waitFor())
    git("init", "-q")
    File(repo, "README").writeText("one\n")
    git("add", "README")
    git("commit", "-qm", "first")
    File(repo, "README").writeText("two\n")
    // The items arrive as vcs/messageChunk notifications and join to "Update README".
    program.mock(port, """{"type":"CommitGenerateCommand","diff":"README","items":["Update ","README"]}""")
    // The repository is passed as a file URI in modifiedGitRepos.
    val uuid = program.request("vcs/generateCommitMessage", mapOf("modifiedGitRepos" to listOf(repo.toURI().toString()))).asJsonObject["uuid"].asString
    assertEquals("Update README", answer(uuid, "vcs/messageChunk").first)
    repo.deleteRecursively()
  }

  @Test
  fun `K9 K10 inline completion answers the mocked item, cut where it is unbalanced, and code actions are listed for the file`() {
    val uri = open("Inline.kt", "fun inline() {\n    \n}\n")
    program.mock(port, """{"type":"CompletionCommand","filePath":"Inline.kt","items":["println(\"hi\")"]}""")
    // This item opens one parenthesis but closes two, then closes a brace, so it has more closings
    // than openings.
    program.mock(port, """{"type":"CompletionCommand","filePath":"Unbalanced.kt","items":["println(1))\n}"]}""")
    val unbalanced = open("Unbalanced.kt", "fun f() {\n    \n}\n")
    val cut = program.request("textDocument318/inlineCompletion", mapOf("textDocument" to mapOf("uri" to unbalanced), "position" to mapOf("line" to 1, "character" to 4), "context" to mapOf("triggerKind" to 1)))
    // The balance check cuts the completion where it closes more than it opened.
    assertEquals("println(1)", cut.asJsonArray.single().asJsonObject["insertText"].asString)
    val items = program.request("textDocument318/inlineCompletion", mapOf("textDocument" to mapOf("uri" to uri), "position" to mapOf("line" to 1, "character" to 4), "context" to mapOf("triggerKind" to 1)))
    // The item is matched on the JSON text, where its quotes appear escaped.
    assertContains(items.toString(), "println(\\\"hi\\\")")
    val actions = program.request("textDocument/codeAction", mapOf("textDocument" to mapOf("uri" to uri), "range" to range(1, 0, 1, 4), "context" to mapOf("diagnostics" to emptyList<Any>())))
    // Only the existence of some action is checked, and the full list is the failure message.
    assertTrue(actions.asJsonArray.size() > 0, actions.toString())
  }

  @Test
  fun `C6 K11 a stream is cancelled by its uuid, and after a reset no command matches`() {
    val uri = open("Slow.kt", "fun _DELAYS_500_1_slow_() = 1\n")
    program.mock(port, """{"type":"CodeGenerateCommand","instructions":"slow","code":"","items":["abcdefghij"]}""")
    // Columns 4..23 select the whole 19-character function name.
    val uuid = program.request("code/document", mapOf("uri" to uri, "selectedRange" to range(0, 4, 0, 23))).asJsonObject["uuid"].asString
    // Waiting for a first chunk of this uuid makes the cancel land on a stream that has already
    // started.
    program.awaitNotification("code/messageChunk") { it!!.asJsonObject["uuid"].asString == uuid }
    // /cancelRequest is sent as an ordinary request carrying the original method and the uuid from
    // its reply, and its result is true.
    assertEquals(true, program.request("/cancelRequest", mapOf("method" to "code/document", "params" to mapOf("uuid" to uuid))).asJsonObject["result"].asBoolean)
    // Notifications that mention the uuid are counted now, and after 1.5 s at most one more is
    // allowed.
    val count = program.notifications.count { it.second?.toString()?.contains(uuid) == true }
    Thread.sleep(1500)
    assertTrue(program.notifications.count { it.second?.toString()?.contains(uuid) == true } <= count + 1)

    // After the reset no command is registered, so the rewrite's stream carries an error text
    // instead of code.
    program.mock(port, """{"type":"ResetMocksCommand"}""")
    val reply = program.request("code/rewrite", mapOf("uri" to uri, "instructions" to "slow", "selectedRange" to range(0, 4, 0, 23), "isRewrite" to false)).asJsonObject
    assertContains(answer(reply["uuid"].asString).second["error"].asString, "No matching commands found")
  }
}
