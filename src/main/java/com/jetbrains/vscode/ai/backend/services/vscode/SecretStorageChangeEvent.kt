/*
 * Change payload; a null value marks the key as removed.
 */
package com.jetbrains.vscode.ai.backend.services.vscode

data class SecretStorageChangeEvent(val key: String, val value: String?)
