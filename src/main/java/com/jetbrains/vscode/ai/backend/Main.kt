package com.jetbrains.vscode.ai.backend

import com.jetbrains.vscode.ai.backend.cli.CommandLineArgumentsProviderImpl
import com.jetbrains.vscode.ai.backend.configuration.Startable
import com.jetbrains.vscode.ai.backend.configuration.buildMockedEnvContainer
import com.jetbrains.vscode.ai.backend.configuration.buildRealEnvContainer
import com.jetbrains.vscode.ai.backend.logging.configureLogger
import kotlin.concurrent.thread
import kotlin.system.exitProcess

/**
 * Starts the language server. The mock profile is chosen by `--mockConfigurationPort=<port>`, which
 * it cannot start without; otherwise the real one. The exit code is 0 only when `shutdown` came
 * before `exit`.
 */
fun main(args: Array<String>) {
    val cli = CommandLineArgumentsProviderImpl(args)
    configureLogger(cli)
    val mock = cli.tryGetCliArgument("mockConfigurationPort") != null
    val context = if (mock) buildMockedEnvContainer(cli) else buildRealEnvContainer(cli)
    context.getBeansOfType(Startable::class.java).values.forEach { it.start() }

    val server = context.getBean(AiServer::class.java)
    val launcher = context.getBean(LauncherProvider::class.java).getLauncher()
    server.connect(launcher.remoteProxy)
    val listening = launcher.startListening()
    // The end of input without `exit` ends the process too, as an unclean exit.
    thread(isDaemon = true, name = "input-watch") {
        runCatching { listening.get() }
        server.exitSignal.complete(false)
    }
    val cleanExit = server.exitSignal.get()
    context.close()
    exitProcess(if (cleanExit) 0 else 1)
}
