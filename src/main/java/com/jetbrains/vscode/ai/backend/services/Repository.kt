package com.jetbrains.vscode.ai.backend.services

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Writable variant that exposes item as a MutableStateFlow, so holders can assign values.
 */
interface Repository<T> : ReadOnlyRepository<T> {
  override val item: MutableStateFlow<T>
}
