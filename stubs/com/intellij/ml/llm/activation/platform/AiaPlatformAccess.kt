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

val platformAccess: AiaPlatformAccess
  get() = checkNotNull(currentAccess) { "Platform access is not initialised: call initPlatformAccess first" }

@JvmName("requirePlatformAccess")
fun getPlatformAccess(): AiaPlatformAccess = platformAccess
