/*
 * Reply to a cancel request; CancellationHandlerImpl sets result to true after calling cancel.
 */
package com.jetbrains.vscode.ai.backend.services.cancellation

data class CancellationResult(val result: Boolean)
