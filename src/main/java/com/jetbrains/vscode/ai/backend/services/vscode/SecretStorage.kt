/*
 * Declares a key-value secret store that publishes changes as a flow. Through
 * SecretStorageBridgeHandler, it also receives the peer's JSON-RPC change and initialized
 * notifications.
 */
package com.jetbrains.vscode.ai.backend.services.vscode

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.MutableSharedFlow

interface SecretStorage : SecretStorageBridgeHandler {
    fun delete(key: String)
    operator fun get(key: String): String?
    fun store(key: String, value: String)

    /**
     * Hot flow of change events; it is mutable, so holders can both collect and emit.
     */
    val onDidChange: MutableSharedFlow<SecretStorageChangeEvent>

    /**
     * Waits until the secret storage is initialized.
     */
    fun shouldBeInitialized(polling: Duration = 1.seconds)
}
