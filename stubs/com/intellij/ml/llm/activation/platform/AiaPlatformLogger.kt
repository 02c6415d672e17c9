// Stand-in for the activation library's platform logger (outside code).
package com.intellij.ml.llm.activation.platform

import java.util.logging.Level
import java.util.logging.Logger

interface AiaPlatformLogger {
  fun trace(message: String)
  fun debug(message: String)
  fun info(message: String)
  fun warn(message: String, throwable: Throwable? = null)
  fun error(message: String, throwable: Throwable? = null)
}

/** Writes to the java.util.logging logger of the same name. */
class JulPlatformLogger(name: String) : AiaPlatformLogger {
  private val logger: Logger = Logger.getLogger(name)

  override fun trace(message: String) = logger.log(Level.FINEST, message)
  override fun debug(message: String) = logger.log(Level.FINE, message)
  override fun info(message: String) = logger.log(Level.INFO, message)
  override fun warn(message: String, throwable: Throwable?) = logger.log(Level.WARNING, message, throwable)
  override fun error(message: String, throwable: Throwable?) = logger.log(Level.SEVERE, message, throwable)
}

fun trace(logger: AiaPlatformLogger, message: String) = logger.trace(message)
fun debug(logger: AiaPlatformLogger, message: String) = logger.debug(message)
fun info(logger: AiaPlatformLogger, message: String) = logger.info(message)
fun info(logger: AiaPlatformLogger, message: () -> String) = logger.info(message())
fun warn(logger: AiaPlatformLogger, message: String, throwable: Throwable? = null) = logger.warn(message, throwable)
fun error(logger: AiaPlatformLogger, message: String, throwable: Throwable? = null) = logger.error(message, throwable)
