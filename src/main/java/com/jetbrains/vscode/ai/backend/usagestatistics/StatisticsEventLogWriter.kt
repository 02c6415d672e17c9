/*
 * Contract for a statistics log sink: writing events, the active file, listing log files, cleanup
 * and rollover.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics

import com.jetbrains.fus.reporting.model.lion3.LogEvent

interface StatisticsEventLogWriter {
    fun log(logEvent: LogEvent)
    val activeFile: EventLogFile?
    val logFilesProvider: EventLogFilesProvider
    fun cleanup()
    fun rollOver()
}
