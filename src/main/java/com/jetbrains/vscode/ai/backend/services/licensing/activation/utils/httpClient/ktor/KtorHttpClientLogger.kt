/*
 * Adapts Ktor's text Logger to typed call events. Each message is parsed, and only messages that
 * parse reach the callback. Other messages are dropped.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient.ktor

import com.intellij.ml.llm.activation.platform.AiaPlatformLogger
import com.intellij.ml.llm.activation.platform.platformAccess
import com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient.AiaHttpClientCallEvent
import io.ktor.client.plugins.logging.Logger
import java.lang.invoke.MethodHandles
import java.util.Scanner

internal class KtorHttpClientLogger(val logEvent: (AiaHttpClientCallEvent) -> Unit) : Logger {
  override fun log(message: String) {
    // A fresh parser per message means no state is carried from one message to the next.
    val event = KtorLoggingParser().tryRead(message) ?: return
    logEvent(event)
  }
}

internal val LOG: AiaPlatformLogger = platformAccess.getLogger(MethodHandles.lookup().lookupClass().kotlin)

internal fun Scanner.readLineOrNull(): String? = if (hasNextLine()) nextLine() else null

/**
 * Returns null when the prefix is missing, so "abc" with prefix "ab" gives "c" and with prefix "x"
 * gives null.
 */
internal fun String.substringAfterPrefix(prefix: CharSequence) =
    if (startsWith(prefix)) substring(prefix.length) else null
