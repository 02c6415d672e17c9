/*
 * Builds, during construction, the LSP4J JSON-RPC launcher that exposes the given AiServer as the
 * local service and talks to the other side through a VsCodeAiLanguageClient proxy. getStreams
 * chooses the transport from the command-line arguments, either a loopback socket or standard
 * input and output. The launcher runs its message handling on a shared work-stealing executor,
 * which shutdown stops when Spring destroys the bean. Gson is set up through configure, and every
 * message is traced to a LoggerPrintWriter. This class only builds the launcher and never starts
 * listening itself; other code gets it through getLauncher.
 */
package com.jetbrains.vscode.ai.backend

import ai.grazie.code.lsp.server.serialization.configure
import com.jetbrains.vscode.ai.backend.cli.CommandLineArgumentsProvider
import com.jetbrains.vscode.ai.backend.logging.LoggerPrintWriter
import jakarta.annotation.PreDestroy
import org.eclipse.lsp4j.jsonrpc.Launcher
import org.eclipse.lsp4j.launch.LSPLauncher
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.Socket
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.logging.Logger

/**
 * The bean is created only when the real or mock Spring profile is active.
 */
@Profile(value = ["real", "mock"])
@Component
class LauncherProvider(cliArgumentsProvider: CommandLineArgumentsProvider, server: AiServer) {

    private val logger = Logger.getLogger(LauncherProvider::class.java.simpleName)
    private val executorService: ExecutorService = Executors.newWorkStealingPool()
    private val launcher: Launcher<VsCodeAiLanguageClient>

    fun getLauncher(): Launcher<VsCodeAiLanguageClient> = launcher

    init {
        // A bad port value or a refused socket connection throws here, so the bean fails to be
        // created.
        val (input, output) = getStreams(cliArgumentsProvider)
        logger.info("Input stream: $input, output stream: $output")
        val traceWriter = LoggerPrintWriter()

        launcher = LSPLauncher.Builder<VsCodeAiLanguageClient>()
            .setLocalService(server)
            .setRemoteInterface(VsCodeAiLanguageClient::class.java)
            .setInput(input)
            .setExecutorService(executorService)
            .setOutput(output)
            .configureGson { builder -> builder.configure() }
            .traceMessages(traceWriter)
            .create()
    }

    @PreDestroy
    fun shutdown() {
        executorService.shutdown()
    }
}

/**
 * The JSON-RPC streams: a socket to 127.0.0.1:<port> that the client listens on when `--port=<n>`
 * is given, otherwise standard input and output. Standard output is then kept for JSON-RPC alone.
 */
private fun getStreams(cliArgumentsProvider: CommandLineArgumentsProvider): Pair<InputStream, OutputStream> {
    // A non-numeric port value makes toInt throw a NumberFormatException.
    val port = cliArgumentsProvider.tryGetCliArgument("port")?.toInt()
    if (port != null) {
        val socket = Socket(InetAddress.getLoopbackAddress(), port)
        return socket.getInputStream() to socket.getOutputStream()
    }
    // The original stdout has to be captured before setOut, or the launcher would write its
    // replies to stderr.
    val output = System.out
    System.setOut(System.err)
    return System.`in` to output
}
