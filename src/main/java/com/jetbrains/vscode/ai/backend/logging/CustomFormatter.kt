/*
 * Turns each record into one CRLF-terminated line holding the timestamp, level, last dot-separated
 * part of the logger name and raw message, followed by the stack trace when one is attached.
 */
package com.jetbrains.vscode.ai.backend.logging

import java.text.SimpleDateFormat
import java.util.Date
import java.util.logging.Formatter
import java.util.logging.LogRecord

class CustomFormatter : Formatter() {
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    override fun format(record: LogRecord): String {
        // SimpleDateFormat is not thread-safe, so the shared instance is locked.
        val format = synchronized(dateFormat) { dateFormat.format(Date(record.millis)) }
        return "$format [${record.level}] ${record.loggerName.split(".").last()} - ${record.message}\r\n${
            if (record.thrown != null) {
                record.thrown.stackTraceToString() + "\r\n"
            } else {
                ""
            }
        }"
    }
}
