/*
 * The base for telemetry events sent to the client, each carrying a fixed identifier string.
 */
package com.jetbrains.vscode.ai.backend.logging

abstract class LspTelemetryEvent(
    val telemetryId: String,
)
