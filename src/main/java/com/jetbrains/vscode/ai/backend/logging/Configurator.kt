/*
 * Sets up java.util.logging for the whole process by replacing every root logger handler with an
 * appending file handler writing server.log in the logDirectory argument and a console handler,
 * both using CustomFormatter. Uncaught exceptions from any thread are logged as SEVERE through the
 * same root logger.
 */
package com.jetbrains.vscode.ai.backend.logging

import com.jetbrains.vscode.ai.backend.cli.CommandLineArgumentsProvider
import java.util.logging.ConsoleHandler
import java.util.logging.FileHandler
import java.util.logging.Level
import java.util.logging.Logger

fun configureLogger(cliArgumentsProvider: CommandLineArgumentsProvider) {
    val logDirectory = cliArgumentsProvider.getCliArgument("logDirectory")
    val logLevel = cliArgumentsProvider.tryGetCliArgument("logLevel")
    val customFormatter = CustomFormatter()

    val rootLogger = Logger.getLogger("")
    // Clears handlers already on the root logger, such as a default console handler, so that
    // records are not printed twice.
    for (handler in rootLogger.handlers) {
        rootLogger.removeHandler(handler)
    }

    val fileHandler = FileHandler("$logDirectory/server.log", true)
    // Level.parse takes names or numbers, for example "FINE" or "500". An absent argument gives
    // INFO, and an unknown name throws IllegalArgumentException.
    fileHandler.level = logLevel?.let { Level.parse(it) } ?: Level.INFO
    fileHandler.formatter = customFormatter
    rootLogger.addHandler(fileHandler)

    // No level is set here, so the console handler keeps its default threshold.
    val consoleHandler = ConsoleHandler()
    consoleHandler.formatter = customFormatter
    rootLogger.addHandler(consoleHandler)

    // Set global log level
    rootLogger.level = Level.ALL

    // Set an uncaught exception handler
    Thread.setDefaultUncaughtExceptionHandler { thread, throwable -> logUncaughtException(rootLogger, thread, throwable) }
}

private fun logUncaughtException(logger: Logger, thread: Thread, throwable: Throwable) {
    logger.log(Level.SEVERE, "Uncaught exception in thread ${thread.name}", throwable)
}
