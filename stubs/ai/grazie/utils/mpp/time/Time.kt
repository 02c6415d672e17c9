// Stand-in for the Grazie multiplatform time values (outside code).
package ai.grazie.utils.mpp.time

import kotlin.math.abs

class Duration private constructor(val millis: Long) {
  val hours: Int get() = (millis / 3_600_000).toInt()

  companion object {
    fun hours(hours: Int) = Duration(hours * 3_600_000L)
    fun days(days: Int) = Duration(days * 86_400_000L)
    internal fun ofMillis(millis: Long) = Duration(millis)
  }
}

class Timestamp private constructor(val millis: Long) {
  fun plus(duration: Duration) = Timestamp(millis + duration.millis)

  /** The time between the two, whichever comes first. */
  fun between(other: Timestamp): Duration = Duration.ofMillis(abs(millis - other.millis))

  companion object {
    fun now() = Timestamp(System.currentTimeMillis())
  }
}
