package com.jetbrains.vscode.ai.backend.services

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * An immutable setting wrapper that converts values using a provided converter function.
 * Delegates its operations to the provided setting value.
 */
class SettingConverter<TIn, TOut>(
    private val setting: ReadOnlySetting<TIn>,
    private val converter: (TIn) -> TOut
) : ReadOnlySetting<TOut> {
    /**
     * The converter runs again for every collected value and every get() call; results are not
     * cached.
     */
    override val flow: Flow<TOut> = setting.flow.map { converter(it) }

    override fun get(): TOut {
        return converter(setting.get())
    }

    override fun subscribe(subscriber: () -> Unit) {
        setting.subscribe(subscriber)
    }
}
