/*
 * Starts a fresh program in each test, closed by use, to check the two start modes, proxy
 * switching and the statistics generator. Nothing is shared between tests, so exit codes and the
 * first notifications come from a clean start.
 */
package com.jetbrains.vscode.ai.backend.program

import com.jetbrains.vscode.ai.backend.ProxyRecorder
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import org.junit.jupiter.api.Test

class StartTest {
  @Test
  fun `the mock profile starts on standard streams, answers initialize with its capabilities and exits cleanly`() {
    // Binding port 0 gets a free port from the OS, and the socket is closed before the program
    // takes the port.
    val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
    StartedProgram("--mockConfigurationPort=$port").use { program ->
      val capabilities = program.start().asJsonObject["capabilities"].asJsonObject
      // 2 is the LSP incremental kind of text sync.
      assertEquals(2, capabilities["textDocumentSync"].asInt)
      assertEquals(true, capabilities.has("codeActionProvider"))
      program.notify("\$/setTrace", mapOf("value" to "verbose"))
      assertEquals("authorized", program.awaitNotification("auth/notify")!!.asJsonObject["state"].asString)
      assertEquals(true, program.awaitNotification("workspace/setIsWorkspaceEmpty")!!.asJsonObject["isEmpty"].asBoolean)
      // stop returns the process exit code, which must be 0 here.
      assertEquals(0, program.stop())
    }
  }

  @Test
  fun `the real profile starts over a socket and stays unauthorized, and exit without shutdown ends with 1`() {
    StartedProgram(overSocket = true).use { program ->
      program.start()
      assertEquals("unauthorized", program.awaitNotification("auth/notify")!!.asJsonObject["state"].asString)
      // In LSP, exit without a prior shutdown ends the process with code 1.
      program.notify("exit")
      assertEquals(true, program.process.waitFor(30, TimeUnit.SECONDS))
      assertEquals(1, program.process.exitValue())
    }
  }

  @Test
  fun `L6 the environment is fetched through the proxy from the command line, then through the one set by the client`() {
    ProxyRecorder().use { first ->
      ProxyRecorder().use { second ->
        StartedProgram("--staging", "--proxyHost=127.0.0.1", "--proxyPort=${first.port}").use { program ->
          program.start()
          // The staging environment must be fetched through the first proxy, which shows up as a
          // CONNECT recorded there.
          first.awaitRequest("CONNECT accounts-staging.vendor.example:443")
          // After the client sets the second proxy and staging is switched off, the non-staging
          // environment must go through that second proxy.
          program.notify("proxyManager/setProxy", mapOf("host" to "127.0.0.1", "port" to second.port))
          program.notify("settings/sync", mapOf("jetbrains.ai.isStaging" to mapOf("id" to "jetbrains.ai.isStaging", "type" to "boolean", "value" to "false")))
          second.awaitRequest("CONNECT www.vendor.example:443")
          program.notify("proxyManager/clearProxy")
          assertEquals(0, program.stop())
        }
      }
    }
  }

  @Test
  fun `S8 the README's generator command writes the collectors' files`() {
    // The generator runs in out/gen, with Kotlin output folders prepared there and TypeScript ones
    // at root.
    val root = Files.createTempDirectory("fus").toFile()
    val work = File(root, "out/gen")
    val kotlin = File(work, "src/main/kotlin/com/jetbrains/vscode/ai/backend/usagestatistics/generation/collectors").apply { mkdirs() }
    val typescript = listOf("core", "ai-plugin/client").map { File(root, "$it/src/usageStatistics/generated").apply { mkdirs() } }
    val java = File(System.getProperty("java.home"), "bin/java").path
    // Runs the generator's main in a new JVM with this test's classpath.
    val generator = ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "com.jetbrains.vscode.ai.backend.usagestatistics.generation.GenerateFusBoilerplateKt")
      .directory(work).inheritIO().start()
    assertEquals(0, generator.waitFor())
    // Every output folder must have gained a file, and the whole folder tree is the failure
    // message.
    assertTrue((typescript + kotlin).all { it.list()!!.isNotEmpty() }, root.walk().toList().toString())
    root.deleteRecursively()
  }
}
