/*
 * A telemetry payload that carries a log message together with an exception's stack trace as text.
 */
package com.jetbrains.vscode.ai.backend.logging

data class LspBackendExceptionEvent(
    val message: String,
    val exception: String,
) : LspTelemetryEvent("jetbrains/vscode/ai/backendException")
