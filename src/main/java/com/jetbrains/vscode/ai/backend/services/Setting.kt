package com.jetbrains.vscode.ai.backend.services

import com.jetbrains.vscode.ai.backend.features.SettingDescriptor
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * A mutable setting with reactive updates using Kotlin Flow.
 * Contains the actual implementation for managing the setting value.
 */
class Setting(
    private val defaultValue: String? = null
) : ReadOnlySetting<String> {
    private var descriptor: SettingDescriptor? = null
    private val subscribers = mutableListOf<() -> Unit>()
    /**
     * replay = 1 hands the latest value to late collectors; with DROP_OLDEST, tryEmit never fails,
     * and a newer value replaces an uncollected one.
     */
    private val _flow = MutableSharedFlow<String>(replay = 1, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    override val flow: SharedFlow<String> = _flow

    init {
        // Emit default value immediately if available
        defaultValue?.let { _flow.tryEmit(it) }
        // Subscribe to internal changes; a setting left with no value has nothing to emit
        subscribe { if (descriptor != null || defaultValue != null) _flow.tryEmit(get()) }
    }

    override fun get(): String {
        val descriptor = this.descriptor
        if (descriptor != null) {
            return descriptor.value
        }
        // With no synced descriptor and no default there is no value, so this throws
        // IllegalStateException.
        check(defaultValue != null)
        return defaultValue
    }

    fun set(descriptor: SettingDescriptor?) {
        // Subscribers run only when the value changes; two null descriptors count as equal.
        if (this.descriptor?.value == descriptor?.value) {
            return
        }
        this.descriptor = descriptor
        subscribers.forEach { it() }
    }

    override fun subscribe(subscriber: () -> Unit) {
        subscribers.add(subscriber)
    }
}
