/*
 * Logging helpers that turn failures into logged stack traces plus a null or default result. The
 * Throwable overload of error does the logging for the logger-based helpers. CancellationException
 * is always rethrown so that coroutine cancellation keeps propagating.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.utils

import com.intellij.ml.llm.activation.platform.AiaPlatformLogger
import com.intellij.ml.llm.activation.platform.error
import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.CancellationException

/**
 * Renders the full stack trace, causes included, into a string so that it is logged as one
 * message.
 */
fun AiaPlatformLogger.error(throwable: Throwable) {
    val writer = StringWriter()
    throwable.printStackTrace(PrintWriter(writer))
    this.error(writer.toString())
}

fun <T> Result<T>.getOrLogException(logger: AiaPlatformLogger): T? =
    getOrLogException { logger.error(it) }

fun <T> Result<T>.getOrLogException(block: (Throwable) -> Unit): T? {
    val exception = exceptionOrNull()
    if (exception != null) {
        // Cancellation is propagated instead of being handed to the block
        if (exception is CancellationException) throw exception
        block(exception)
    }
    // Returns the success value, which may itself be null, or null after the block has handled a
    // failure.
    return getOrNull()
}

/**
 * Any Throwable but cancellation, which is propagated, is logged and turned into null rather than
 * rethrown.
 */
suspend inline fun <T> AiaPlatformLogger.catch(block: suspend () -> T): T? =
    try {
        block()
    }
    catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        this.error(e)
        null
    } catch (e: Throwable) {
        this.error(e)
        null
    }

/**
 * Works like the nullable catch, but returns default instead of null after logging.
 */
suspend inline fun <T> AiaPlatformLogger.catch(default: T, block: suspend () -> T): T =
    try {
        block()
    }
    catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        this.error(e)
        default
    } catch (e: Throwable) {
        this.error(e)
        default
    }
