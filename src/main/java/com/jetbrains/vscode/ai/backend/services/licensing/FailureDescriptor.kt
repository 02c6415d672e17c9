/*
 * Pairs a failure kind with an optional key for requesting a retry.
 */
package com.jetbrains.vscode.ai.backend.services.licensing

data class FailureDescriptor(
  val kind: FailureKind,
  val onRetryUuid: String? = null,
)
