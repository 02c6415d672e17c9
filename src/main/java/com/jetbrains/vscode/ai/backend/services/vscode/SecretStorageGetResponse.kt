package com.jetbrains.vscode.ai.backend.services.vscode

/**
 * Represents a response containing a secret value.
 *
 * @property value The secret value associated with the key.
 */
data class SecretStorageGetResponse(
  val value: String?,
)
