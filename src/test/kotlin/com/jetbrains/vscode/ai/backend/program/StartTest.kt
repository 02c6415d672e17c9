package com.jetbrains.vscode.ai.backend.program

import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.TimeUnit
import kotlin.test.assertEquals
import org.junit.jupiter.api.Test

class StartTest {
  @Test
  fun `the mock profile starts on standard streams, answers initialize with its capabilities and exits cleanly`() {
    val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
    StartedProgram("--mockConfigurationPort=$port").use { program ->
      val capabilities = program.start().asJsonObject["capabilities"].asJsonObject
      assertEquals(2, capabilities["textDocumentSync"].asInt)
      assertEquals(true, capabilities.has("codeActionProvider"))
      program.notify("\$/setTrace", mapOf("value" to "verbose"))
      assertEquals("authorized", program.awaitNotification("auth/notify")!!.asJsonObject["state"].asString)
      assertEquals(true, program.awaitNotification("workspace/setIsWorkspaceEmpty")!!.asJsonObject["isEmpty"].asBoolean)
      assertEquals(0, program.stop())
    }
  }

  @Test
  fun `the real profile starts over a socket and stays unauthorized, and exit without shutdown ends with 1`() {
    StartedProgram(overSocket = true).use { program ->
      program.start()
      assertEquals("unauthorized", program.awaitNotification("auth/notify")!!.asJsonObject["state"].asString)
      program.notify("exit")
      assertEquals(true, program.process.waitFor(30, TimeUnit.SECONDS))
      assertEquals(1, program.process.exitValue())
    }
  }
}
