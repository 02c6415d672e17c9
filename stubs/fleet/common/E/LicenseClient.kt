// Plain stand-in for the licence service client (outside code; its short names are kept as they
// are). There is no licence server here: it refuses every call.
package fleet.common.E

import kotlinx.coroutines.CoroutineScope

class LicenseClient internal constructor(private val cs: CoroutineScope) {
  /** Validates a licence of a user: refused. */
  suspend fun l(productCode: String, jbaUserId: String, assetId: String, hash: String): Nothing = refuse()

  /** Lists the licences of the user the account token belongs to: refused. */
  suspend fun licenses(jbaIdToken: String): Nothing = refuse()

  private fun refuse(): Nothing = throw LicenseRefusedException()
}

class LicenseRefusedException : Exception("The licence service refused the request")

object i {
  fun N(cs: CoroutineScope): LicenseClient = LicenseClient(cs)
}
