// Stand-in for the Grazie credit amount (outside code).
package ai.grazie.utils.mpp.money

class Credit(private val value: Int) : Comparable<Credit> {
  val amount: Amount get() = Amount(value.toFloat())

  override fun compareTo(other: Credit): Int = value.compareTo(other.value)

  class Amount(private val value: Float) {
    fun asFloat(): Float = value
  }
}
