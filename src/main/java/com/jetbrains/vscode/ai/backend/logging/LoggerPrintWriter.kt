package com.jetbrains.vscode.ai.backend.logging

import java.io.PrintWriter
import java.io.StringWriter
import java.util.logging.Level
import java.util.logging.Logger

/**
 * Helper class to redirect text written to this writer to the logger on flush
 */
class LoggerPrintWriter: PrintWriter(StringWriter()) {

    private val myLogger = Logger.getLogger(LoggerPrintWriter::class.java.canonicalName)

    private val stringWriter: StringWriter

    init {
        // This is the writer passed to the super constructor, kept typed so its buffer can be
        // cleared.
        this.stringWriter = out as StringWriter
    }

    override fun flush() {
        // Uses the PrintWriter's own write lock, so no write lands between logging and clearing.
        synchronized(lock) {
            myLogger.log(Level.FINE, "$stringWriter")
            stringWriter.buffer.setLength(0)
        }
    }
}
