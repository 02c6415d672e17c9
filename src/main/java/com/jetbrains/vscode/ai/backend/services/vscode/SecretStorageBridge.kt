/*
 * Keeps a local cache that mirrors secrets held by the JSON-RPC peer behind
 * SecretStorageBridgeProxy. Reads use the cache first; otherwise they block on a remote get and
 * cache any non-null answer. Writes and deletes update the cache, then notify the peer. The peer's
 * onDidChange notifications patch the cache and are re-emitted on the onDidChange flow. delete,
 * get and store first block until the peer's initialized notification has arrived.
 */
package com.jetbrains.vscode.ai.backend.services.vscode

import com.jetbrains.vscode.ai.backend.services.Utils
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.runBlocking
import org.springframework.context.annotation.Lazy
import org.springframework.stereotype.Component

@Component
class SecretStorageBridge(
    @Lazy private val secretStorageBridgeProxy: SecretStorageBridgeProxy,
) : SecretStorage, SecretStorageBridgeHandler {
    private val secrets: MutableMap<String, String> = ConcurrentHashMap()
    /**
     * Set once by initialized(); shouldBeInitialized polls it until then.
     */
    private var isInitialized = false
    /**
     * No replay and ten buffered slots. When full, the oldest event is dropped, so tryEmit always
     * succeeds.
     */
    override val onDidChange: MutableSharedFlow<SecretStorageChangeEvent> = MutableSharedFlow(
        replay = 0,
        extraBufferCapacity = 10,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    override fun delete(key: String) {
        shouldBeInitialized()
        secrets.remove(key)
        secretStorageBridgeProxy.delete(SecretStorageDeleteRequest(key))
    }

    override fun get(key: String): String? {
        shouldBeInitialized()
        if (secrets.contains(key)) {
            return secrets[key]
        }
        // Blocks the calling thread until the peer answers the get request.
        val value: String? = runBlocking {
            val future = secretStorageBridgeProxy.get(SecretStorageGetRequest(key))
            Utils.wait(future)
        }.value

        // A null answer is not cached, so the next get for that key asks the peer again.
        if (value != null) {
            secrets[key] = value
        }
        return value
    }

    override fun store(key: String, value: String) {
        shouldBeInitialized()
        secrets[key] = value
        secretStorageBridgeProxy.store(
            SecretStorageStoreRequest(
                key = key,
                value = value,
            )
        )
    }

    override fun onDidChange(event: SecretStorageChangeEvent) {
        check(isInitialized) { "SecretStorageBridge not initialized" }
        // An event matching the cache is ignored without emitting. For example, deleting an absent
        // key compares null with null.
        if (secrets[event.key] == event.value) {
            return
        }
        // A null value means the key was removed on the peer side.
        event.value?.let {
            secrets[event.key] = it
        } ?: run {
            secrets.remove(event.key)
        }
        val emitted = onDidChange.tryEmit(event)
        check(emitted)
    }

    override fun initialized() {
        check(!isInitialized) { "SecretStorageBridge already initialized" }
        isInitialized = true
    }

    /**
     * Returns at once once initialized. Otherwise it blocks the thread, rechecking after each
     * polling interval (one second by default).
     */
    override fun shouldBeInitialized(polling: Duration) {
        if (isInitialized) {
            return
        }

        return runBlocking {
            while (!isInitialized) {
                delay(polling)
            }
        }
    }
}
