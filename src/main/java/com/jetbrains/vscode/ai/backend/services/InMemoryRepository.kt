/*
 * Repository whose value lives only in a state flow, starting null, never persisted.
 */
package com.jetbrains.vscode.ai.backend.services

import kotlinx.coroutines.flow.MutableStateFlow

class InMemoryRepository<T> : Repository<T?> {
    override val item: MutableStateFlow<T?> = MutableStateFlow(null)
}
