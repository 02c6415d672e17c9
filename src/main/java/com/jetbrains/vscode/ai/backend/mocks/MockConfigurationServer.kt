/*
 * Under the mock profile, listens on a TCP port taken from the mockConfigurationPort command-line
 * argument and passes each client's first line to MockInstructionsRegistrar. start opens the
 * server socket and launches an accept loop in a coroutine. Each accepted client is handled
 * inline, so connections are served one at a time. stop, or dispose, closes the socket, which ends
 * the loop.
 */
package com.jetbrains.vscode.ai.backend.mocks

import com.jetbrains.vscode.ai.backend.cli.CommandLineArgumentsProvider
import com.jetbrains.vscode.ai.backend.configuration.Startable
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.PrintWriter
import java.net.ServerSocket
import java.net.Socket
import java.util.logging.Level
import java.util.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component
import reactor.core.Disposable

@Profile("mock")
@Component
class MockConfigurationServer(
    parent: CoroutineScope,
    cliArgumentsProvider: CommandLineArgumentsProvider,
    val mocksRegistrar: MockInstructionsRegistrar,
) : Startable, Disposable {
  /**
   * A supervisor job tied to the parent scope's job, if there is one, so cancelling the parent
   * propagates here.
   */
  private val job = SupervisorJob(parent.coroutineContext[Job])
  private val cs = CoroutineScope(Dispatchers.Default + job)
  /**
   * A non-numeric argument throws NumberFormatException while the bean is being constructed.
   */
  private val port = cliArgumentsProvider.getCliArgument("mockConfigurationPort").toInt()
  private lateinit var serverSocket: ServerSocket

  override fun start() {
    try {
      // A bind failure, such as a port already in use, is caught below and only logged, which
      // leaves serverSocket uninitialized.
      serverSocket = ServerSocket(port)
      logger.info("Launching")
      cs.launch(Dispatchers.Default + SupervisorJob()) {
        while (true) {
          // accept blocks this thread until a client connects, and handleClient finishes before
          // the next accept.
          val clientSocket = serverSocket.accept()
          handleClient(clientSocket)
        }
      }
      logger.info("Launched")
    } catch (ex: Throwable) {
      logger.log(Level.SEVERE, "Failed to start listening port $port", ex)
    }
  }

  private fun handleClient(clientSocket: Socket) {
    logger.info("Got client connection")
    val reader = BufferedReader(InputStreamReader(clientSocket.getInputStream()))
    val writer = PrintWriter(clientSocket.getOutputStream(), true)

    try {
      // Only the first line is read, so each connection delivers a single instruction.
      val message = reader.readLine()
      logger.info("Received from client: $message")

      mocksRegistrar.register(message)
    } catch (ex: Throwable) {
      logger.log(Level.SEVERE, "Failed to handle message from client", ex)
    } finally {
      reader.close()
      writer.close()
      clientSocket.close()
      logger.info("Client connection closed")
    }
  }

  fun stop() {
    logger.info("Stopping")
    // Closing the socket makes the pending accept throw, which ends the accept loop. A socket that
    // was never created, as when the port was taken, has nothing to close.
    if (::serverSocket.isInitialized) serverSocket.close()
    logger.info("Stopped")
  }

  override fun dispose() {
    stop()
  }

  companion object {
    val logger = Logger.getLogger(this::class.qualifiedName)
  }
}
