@file:JvmName("LspExceptionsNotifierKt")

package com.jetbrains.vscode.ai.backend.logging

/**
 * These AiBackendHTTPException status codes are never sent as telemetry.
 */
internal val errorCodesWhitelist = setOf(
    477,
)
