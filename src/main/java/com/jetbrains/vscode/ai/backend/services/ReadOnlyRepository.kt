/*
 * Exposes one item as a StateFlow that callers can read but not set.
 */
package com.jetbrains.vscode.ai.backend.services

import kotlinx.coroutines.flow.StateFlow

interface ReadOnlyRepository<T> {
    val item: StateFlow<T>
}
