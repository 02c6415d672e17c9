// Stand-in for the activation library's platform-access layer (outside code): the logger and
// service-lookup seams that the host program fills in through initPlatformAccess.
package com.intellij.ml.llm.activation.platform

import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

interface AiaPlatformAccess {
  fun getLogger(klass: KClass<*>): AiaPlatformLogger
  fun <T : Any> createServiceSupport(serviceInterface: KClass<T>): AiaServiceSupportEx<T>
}

interface AiaServiceSupport<T> {
  val instance: T
  suspend fun instance(): T
}

interface AiaServiceSupportEx<T : Any> : AiaServiceSupport<T> {
  val keyClass: KClass<T>
  fun instanceFlow(): Flow<T>
}

@Volatile
private var currentAccess: AiaPlatformAccess? = null

fun initPlatformAccess(access: AiaPlatformAccess) {
  currentAccess = access
}

/**
 * The platform access, resolved at each use: what a companion keeps from it follows the access that
 * was initialised last.
 */
val platformAccess: AiaPlatformAccess
  get() {
    checkNotNull(currentAccess) { "Platform access is not initialised: call initPlatformAccess first" }
    return CurrentPlatformAccess
  }

private object CurrentPlatformAccess : AiaPlatformAccess {
  private val access get() = checkNotNull(currentAccess)

  override fun getLogger(klass: KClass<*>) = access.getLogger(klass)

  override fun <T : Any> createServiceSupport(serviceInterface: KClass<T>) = object : AiaServiceSupportEx<T> {
    override val keyClass = serviceInterface
    override val instance: T get() = access.createServiceSupport(serviceInterface).instance
    override suspend fun instance(): T = access.createServiceSupport(serviceInterface).instance()
    override fun instanceFlow(): Flow<T> = access.createServiceSupport(serviceInterface).instanceFlow()
  }
}

@JvmName("requirePlatformAccess")
fun getPlatformAccess(): AiaPlatformAccess = platformAccess
