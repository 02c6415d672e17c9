/*
 * A logging handler that sends records at SEVERE or higher that carry a throwable to the language
 * client as telemetry events. It skips cancellations and AiBackendHTTPException status codes
 * listed in errorCodesWhitelist.
 */
package com.jetbrains.vscode.ai.backend.logging

import ai.grazie.code.lsp.server.features.AiBackendHTTPException
import java.util.concurrent.CancellationException
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import org.eclipse.lsp4j.services.LanguageClient

class LspExceptionsNotifier(private val client: LanguageClient) : Handler() {

    override fun publish(record: LogRecord?) {
        if (record == null) {
            return
        }

        // Comparing intValue lets levels above SEVERE through, while WARNING (900) falls below
        // SEVERE (1000) and is dropped.
        if (record.level.intValue() < Level.SEVERE.intValue()) {
            return
        }

        val throwable = record.thrown ?: return

        if (throwable is AiBackendHTTPException && throwable.statusCode in errorCodesWhitelist) {
            return
        }

        if (throwable is CancellationException){
            return
        }

        client.telemetryEvent(
            LspBackendExceptionEvent(
                message = record.message,
                exception = throwable.stackTraceToString(),
            )
        )
    }

    /**
     * Nothing is buffered, so flushing and closing have no work to do.
     */
    override fun flush() {
        return
    }

    override fun close() {
        return
    }

}

internal val errorCodesWhitelist = setOf(
    477,
)
