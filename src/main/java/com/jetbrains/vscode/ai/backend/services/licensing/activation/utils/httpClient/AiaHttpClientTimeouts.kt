package com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * The timeouts of an HTTP client: normal ones for the AI server, none for local model servers.
 */
internal enum class AiaHttpClientTimeouts(val request: Duration, val connect: Duration, val socket: Duration) {
  TimeoutNormal(request = 60.seconds, connect = 10.seconds, socket = 60.seconds),
  TimeoutInfinite(request = Duration.INFINITE, connect = Duration.INFINITE, socket = Duration.INFINITE),
}
