package com.jetbrains.vscode.ai.backend.services.vscode

/**
 * Represents a request to store a secret.
 *
 * @property key The key for the secret.
 * @property value The value of the secret.
 */
data class SecretStorageStoreRequest(
  val key: String,
  val value: String,
)
