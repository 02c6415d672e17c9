// Stand-in for the Grazie multiplatform logging utilities (outside code), over java.util.logging.
package ai.grazie.utils.mpp

import java.util.logging.Level
import java.util.logging.Logger

class MPPLogger(name: String) {
  private val logger: Logger = Logger.getLogger(name)

  fun info(message: () -> String) = logger.log(Level.INFO, message)
  fun warning(message: () -> String) = logger.log(Level.WARNING, message)
  fun error(message: () -> String) = logger.log(Level.SEVERE, message)
  fun error(throwable: Throwable, message: () -> String) = logger.log(Level.SEVERE, throwable, message)
  fun error(message: String, throwable: Throwable) = logger.log(Level.SEVERE, message, throwable)

  /** Runs [block] and logs how long it took under [label]. */
  suspend fun <T> withTimer(label: () -> String, block: suspend () -> T): T {
    val start = System.nanoTime()
    try {
      return block()
    } finally {
      info { "${label()} took ${(System.nanoTime() - start) / 1_000_000} ms" }
    }
  }
}

object LoggerFactory {
  fun create(name: String): MPPLogger = MPPLogger(name)
}
