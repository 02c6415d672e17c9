/*
 * Bridges the activation code's logging and service lookup to a Spring GenericApplicationContext,
 * creating loggers per requested class and delegating service lookups to ServiceSupport over the
 * same container.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation

import com.intellij.ml.llm.activation.platform.AiaPlatformAccess
import com.intellij.ml.llm.activation.platform.AiaPlatformLogger
import com.intellij.ml.llm.activation.platform.AiaServiceSupportEx
import com.intellij.ml.llm.activation.platform.JulPlatformLogger
import kotlin.reflect.KClass
import org.springframework.context.support.GenericApplicationContext

// Implementation piggybacking on Spring
class PlatformAccess(
  private val container: GenericApplicationContext
) : AiaPlatformAccess {
  override fun getLogger(klass: KClass<*>): AiaPlatformLogger {
    // The logger is named by the simple class name, so same-named classes in different packages
    // share a logger name.
    return JulPlatformLogger(klass.java.simpleName)
  }

  override fun <T : Any> createServiceSupport(serviceInterface: KClass<T>): AiaServiceSupportEx<T> {
    return ServiceSupport(container, serviceInterface)
  }
}
