/*
 * Holds the UUID text that CancellationHandlerImpl parses to pick the coroutine to cancel.
 */
package com.jetbrains.vscode.ai.backend.services.cancellation

data class CancellationDetails(val uuid: String)
