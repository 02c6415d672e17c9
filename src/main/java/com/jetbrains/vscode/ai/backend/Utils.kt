
/*
 * Derives a mapped StateFlow that starts collecting at once in the given scope.
 */
package com.jetbrains.vscode.ai.backend

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Seeds it with the mapper applied to the current value.
 */
fun <T, M> StateFlow<T>.map(coroutineScope: CoroutineScope, mapper: (T) -> M): StateFlow<M> = map { mapper(it) }
    .stateIn(coroutineScope, SharingStarted.Eagerly, mapper(this.value))
