/*
 * Outcomes of a response session: success, abort, or error.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors

enum class ResponseSessionResultKind {
    SUCCESS,
    ABORT,
    ERROR
}
