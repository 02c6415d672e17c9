/*
 * Defines a repository as a read-only repository whose item is a MutableStateFlow, and adds get,
 * set and reset helpers that read or write that flow's value. Scope-based factories build
 * in-memory, file-backed and secret-backed repositories. The file and secret factories pass encode
 * and decode lambdas that use the shared JSON instance. Because T is reified, the
 * kotlinx.serialization serializer is resolved at each call site, so T must be serializable.
 */
package com.jetbrains.vscode.ai.backend.services

import com.intellij.ml.llm.activation.platform.AiaPlatformLogger
import com.intellij.ml.llm.activation.platform.platformAccess
import com.jetbrains.vscode.ai.backend.services.vscode.SecretStorage
import java.lang.invoke.MethodHandles
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

interface Repository<T> : ReadOnlyRepository<T> {
  override val item: MutableStateFlow<T>
}

public fun <T> Repository<T?>.set(value: T?) { item.value = value }

public fun <T> Repository<T?>.get(): T? = item.value

public fun <T> Repository<T?>.reset() { item.value = null }

public inline fun <reified T> CoroutineScope.inMemoryRepository(): Repository<T?> = InMemoryRepository()

/**
 * Unknown keys are skipped on decode, so stored JSON with extra fields still loads.
 */
public val JSON: Json = Json { ignoreUnknownKeys = true }

@JvmField
internal val LOG: AiaPlatformLogger = platformAccess.getLogger(MethodHandles.lookup().lookupClass().kotlin)

public inline fun <reified T> CoroutineScope.fileRepository(filename: String): Repository<T?> {
  return FileRepository(this, filename, { JSON.encodeToString(it) }, { JSON.decodeFromString(it) })
}

public inline fun <reified T> CoroutineScope.secretRepository(secretStorage: SecretStorage, key: String):
  Repository<T?> {
  return SecretRepository<T>(this, secretStorage, key, { JSON.encodeToString(it) }, { JSON.decodeFromString(it) })
}
