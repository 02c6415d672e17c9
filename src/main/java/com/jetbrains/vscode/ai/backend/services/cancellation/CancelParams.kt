/*
 * Carries the name of the method to cancel and the details identifying the request.
 */
package com.jetbrains.vscode.ai.backend.services.cancellation

data class CancelParams(
    val method: String,
    val params: CancellationDetails,
)
