/*
 * Payload naming the key whose secret the peer returns.
 */
package com.jetbrains.vscode.ai.backend.services.vscode

data class SecretStorageGetRequest(val key: String)
