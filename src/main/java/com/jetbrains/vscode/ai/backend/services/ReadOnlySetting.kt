/*
 * Gives read access to a setting: current value, change callbacks, or a Flow.
 */
package com.jetbrains.vscode.ai.backend.services

import kotlinx.coroutines.flow.Flow

interface ReadOnlySetting<T> {
    fun get(): T
    fun subscribe(subscriber: () -> Unit)
    val flow: Flow<T>
}
