/*
 * send first rolls the writer over so the file being written joins the finished ones, then lists
 * them and asks the configuration for the send endpoint. Each file is POSTed as newline-delimited
 * JSON and deleted once accepted. Finally the writer's cleanup runs. The whole call runs on the IO
 * dispatcher because both the HTTP and the file operations block.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.reporting

import com.jetbrains.fus.reporting.configuration.ConfigurationClient
import com.jetbrains.vscode.ai.backend.usagestatistics.StatisticsEventLogWriter
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.logging.Level
import java.util.logging.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

/**
 * Sends the finished event log files to the send endpoint the statistics configuration names;
 * each file the endpoint accepts is deleted, the others are kept for the next time.
 */
@Component
@Profile("real")
class StatisticsSender(
  private val writer: StatisticsEventLogWriter,
  private val configurationClient: ConfigurationClient,
  private val httpClient: HttpClient,
) {
  suspend fun send() = withContext(Dispatchers.IO) {
    writer.rollOver()
    val files = writer.logFilesProvider.getLogFiles()
    if (files.isEmpty()) return@withContext
    val endpoint = configurationClient.provideSendEndpoint()
    // With no endpoint, nothing is sent or cleaned up, and every file waits for the next call.
    if (endpoint == null) {
      logger.warning("No send endpoint in the statistics configuration; ${files.size} log files kept")
      return@withContext
    }
    files.forEach { logFile ->
      try {
        val request = HttpRequest.newBuilder(URI.create(endpoint))
          .header("Content-Type", "application/x-ndjson")
          .POST(HttpRequest.BodyPublishers.ofFile(logFile.file.toPath()))
          .build()
        val status = httpClient.send(request, HttpResponse.BodyHandlers.discarding()).statusCode()
        // Only a 2xx status deletes the file. A 503, for example, keeps it and logs the status.
        if (status in 200..299) logFile.file.delete() else logger.warning("Log file ${logFile.file.name} not accepted: HTTP $status")
      } catch (e: Exception) {
        // A failure on one file is logged, and the loop goes on with the next file.
        logger.log(Level.WARNING, "Failed to send ${logFile.file.name}", e)
      }
    }
    // Runs after every pass over the files, but not on either early return above.
    writer.cleanup()
  }

  private companion object {
    val logger: Logger = Logger.getLogger(StatisticsSender::class.qualifiedName)
  }
}
