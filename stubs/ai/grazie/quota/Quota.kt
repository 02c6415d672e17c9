// Stand-in for the Grazie quota model (outside code). Identity equality is kept on purpose: each
// fetch is a new value, so a state flow of quotas emits a refetched quota equal to the old one.
package ai.grazie.quota

import ai.grazie.license.LicenseID
import ai.grazie.utils.mpp.money.Credit
import ai.grazie.utils.mpp.time.Duration
import ai.grazie.utils.mpp.time.Timestamp

class Quota(val license: LicenseID, val current: Credit, val maximum: Credit, val until: Timestamp) {
  /** The spent share of the quota, in percent. */
  val currentPercents: Float
    get() = if (maximum.amount.asFloat() == 0f) 100f else current.amount.asFloat() / maximum.amount.asFloat() * 100
}

class QuotaTariff(val amount: Credit, val duration: Duration)

class QuotaRefill(val tariff: QuotaTariff, val next: Timestamp?)
