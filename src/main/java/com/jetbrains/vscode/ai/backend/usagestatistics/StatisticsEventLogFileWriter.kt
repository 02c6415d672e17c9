/*
 * Writes serialized statistics events into rolling files under a directory built from the service
 * context. One EventLogFileWriter, created at construction, does the writing. Every operation goes
 * through the nullable logger, so if setup throws an IOException, all later calls quietly do
 * nothing. Spring creates this class under the real and mock profiles and calls destroy on
 * shutdown, which closes the logger.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics

import com.jetbrains.fus.reporting.model.lion3.LogEvent
import java.io.File
import java.io.IOException
import java.nio.file.Path
import org.springframework.beans.factory.DisposableBean
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Profile("real", "mock")
@Component
class StatisticsEventLogFileWriter(private val serviceContext: StatisticsServiceContext) : StatisticsEventLogWriter, DisposableBean {

    companion object {
        /**
         * Size limit in bytes, passed to EventLogFileWriter as maxFileSize.
         */
        const val DEFAULT_MAX_FILE_SIZE_IN_BYTES = 10240
        private fun createLogFile(type: EventLogBuildType, writer: StatisticsEventLogFileWriter, directory: Path): File =
            EventLogFile.create(directory, type, writer.serviceContext.buildNumber).file

        private fun getActiveLogName(writer: StatisticsEventLogFileWriter): String? =
            writer.getLogger()?.activeLogName
    }

    private var logger: EventLogFileWriter? = null

    private fun getLogger(): EventLogFileWriter? {
        return logger
    }

    private fun setLogger(value: EventLogFileWriter?) {
        // Closes the previous logger before replacing it, so swapping or clearing it never leaves
        // a writer open.
        logger?.close()
        logger = value
    }

    /**
     * Resolves to <fusLogsRootDirectory>/event-log-data/logs/<recorderId>. Writing, the active
     * file and the file provider all use this same path.
     */
    private fun getLogDirectory(): Path {
        return Path.of(
            serviceContext.fusLogsRootDirectory,
            "event-log-data",
            "logs",
            serviceContext.recorderId
        )
    }

    init {
        try {
            val recordDir = getLogDirectory()
            // Any build type other than exactly "eap" counts as a release build.
            val buildType = if (serviceContext.buildType == "eap") EventLogBuildType.EAP else EventLogBuildType.RELEASE
            val eventFileProvider = fun(dir: Path): File { return StatisticsEventLogFileWriter.createLogFile(buildType, this, dir) }
            setLogger(
                EventLogFileWriter(
                    directory = recordDir,
                    maxFileSize = DEFAULT_MAX_FILE_SIZE_IN_BYTES,
                    fileProvider = eventFileProvider
                )
            )
        } catch (ioException: IOException) {
            System.err.println("Unable to initialize logging for feature usage: ${ioException.localizedMessage}")
        }
    }

    override fun log(logEvent: LogEvent) {
        getLogger()?.log(LogEventSerializer.toString(logEvent))
    }

    /**
     * Null when there is no logger or it has no active log name.
     */
    override val activeFile: EventLogFile?
        get() = getLogger()?.activeLogName?.let { logName -> EventLogFile(File(File(getLogDirectory().toUri()), logName)) }

    override val logFilesProvider: EventLogFilesProvider
        get() = DefaultEventLogFilesProvider(getLogDirectory(), activeLogNameProvider = { getActiveLogName(this) })

    override fun cleanup() {
        getLogger()?.cleanUp()
    }

    override fun rollOver() {
        getLogger()?.rollOver()
    }

    override fun destroy() {
        setLogger(null)
    }
}
