package com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient.ktor

import com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient.AiaHttpClientCallEvent
import io.ktor.client.plugins.logging.Logger

internal class KtorHttpClientLogger(val logEvent: (AiaHttpClientCallEvent) -> Unit) : Logger {
  override fun log(message: String) {
    // A fresh parser is used per message. Messages it cannot turn into an event are dropped
    // silently.
    val event = KtorLoggingParser().tryRead(message) ?: return
    logEvent(event)
  }
}
