/*
 * Looks up a service of type T in a Spring container on every access, falling back to an optional
 * preset instance when no bean is available. The property, the suspend function and the flow all
 * use the same lookup. withFallback builds a new support over the same container and key class.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation

import com.intellij.ml.llm.activation.platform.AiaServiceSupportEx
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.springframework.context.support.GenericApplicationContext

class ServiceSupport<T : Any>(
  private val container: GenericApplicationContext,
  override val keyClass: KClass<T>,
  private val fallbackInstance: T? = null
) : AiaServiceSupportEx<T> {

  override val instance: T
    get() {
      return catchingPassThrough {
        container.getBeanProvider(keyClass.java).ifAvailable ?: resolveFallback()
      }
    }

  override suspend fun instance(): T {
    return catchingPassThrough {
      container.getBeanProvider(keyClass.java).ifAvailable ?: resolveFallback()
    }
  }

  override fun instanceFlow(): Flow<T> = flow { emit(instance()) }

  private fun resolveFallback(): T {
    return catchingPassThrough {
      // With no fallback this throws IllegalStateException, for example "Service
      // AiaActivationManager is required but not available" when that is the key class.
      checkNotNull(this.fallbackInstance) {
        "Service ${keyClass.simpleName} is required but not available"
      }
    }
  }

  fun withFallback(fallbackInstance: T): AiaServiceSupportEx<T> = ServiceSupport(this.container, this.keyClass, fallbackInstance)

  private inline fun <T> catchingPassThrough(block: () -> T): T {
    return try {
      block()
    } catch (e: IllegalStateException) {
      // Rethrow messages from container as-is
      throw e
    }
  }
}
