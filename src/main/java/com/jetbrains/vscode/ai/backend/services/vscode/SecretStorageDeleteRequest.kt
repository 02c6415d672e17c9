/*
 * Payload naming the key the peer should delete.
 */
package com.jetbrains.vscode.ai.backend.services.vscode

data class SecretStorageDeleteRequest(val key: String)
