/*
 * Failure status holding the error and a retry callback.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.facades.jba

data class JbaFailed(
  val throwable: Throwable,
  val onRetry: () -> Unit,
) : JbaStatus()
