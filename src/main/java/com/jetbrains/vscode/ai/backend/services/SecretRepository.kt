/*
 * Mirrors the secret-storage entry for one key in a MutableStateFlow. Each value set on the flow
 * is encoded and stored on the IO dispatcher within the given scope, and a null value deletes the
 * entry instead. Storage change events for the same key are decoded back into the flow.
 */
package com.jetbrains.vscode.ai.backend.services

import com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.catch
import com.jetbrains.vscode.ai.backend.services.vscode.SecretStorage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

public class SecretRepository<T>(
  cs: CoroutineScope,
  private val secretStorage: SecretStorage,
  private val key: String,
  private val encode: (T) -> String,
  decode: (String) -> T
) : Repository<T?> {
  /**
   * A missing or undecodable secret starts as null, and the persisting collector also receives
   * this start value, so it is written back once.
   */
  override val item: MutableStateFlow<T?> = run {
    val item =
      secretStorage[key]?.let { runCatching { decode(it) }.getOrNull() }

    MutableStateFlow<T?>(item)
  }.also {
    // Persist every change of the value, deleting the secret when it becomes null
    it.onEach { value ->
      LOG.catch {
        if (value != null) {
          secretStorage.store(key, encode(value))
        } else {
          secretStorage.delete(key)
        }
      }
    }.flowOn(Dispatchers.IO).launchIn(cs)

    secretStorage
      .onDidChange
      .onEach { event ->
        if (event.key == key) {
          // A failed decode yields null, which the persisting collector then turns into a delete.
          it.value = event.value?.let { runCatching { decode(it) }.getOrNull() }
        }
      }
      .flowOn(Dispatchers.IO)
      .launchIn(cs)
  }
}
