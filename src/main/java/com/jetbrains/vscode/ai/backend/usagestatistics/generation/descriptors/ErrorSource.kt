/*
 * Where an error came from: the language server, the AI server, or unknown.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors

enum class ErrorSource {
    LSP_SERVER,
    AI_SERVER,
    UNKNOWN
}
