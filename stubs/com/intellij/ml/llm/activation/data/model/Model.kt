// Stand-in for the activation library's data model (outside code): plain values.
package com.intellij.ml.llm.activation.data.model

import kotlinx.datetime.Instant

data class AipLicenseId(val value: String)

enum class AipLicenseProductType(val productCode: String) { AIP("AIP"), AIF("AIF"), AIPU("AIPU"), AIPEAP("AIPEAP") }

/** A licence of the signed-in user. */
data class AipLicense(
  val licenseId: AipLicenseId,
  val productType: AipLicenseProductType,
  val isTrial: Boolean,
  val licensedTo: String,
  val expiresOn: Instant,
  val jbaUserId: String,
  val assetId: String?,
  val hash: String?,
)

data class AipLicensePreferences(val selectedLicenseId: AipLicenseId?) {
  companion object {
    val EMPTY = AipLicensePreferences(null)
  }
}

data class RegionUrl(val url: String)

data class GrazieApiUrl(val regionUrl: RegionUrl) {
  val url: String get() = regionUrl.url

  companion object {
    fun fromResolvedUrl(url: String) = GrazieApiUrl(RegionUrl(url))
  }
}

class SimpleHttpHeaders private constructor(val entries: Map<String, String>) {
  operator fun get(name: String): String? = entries.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value

  override fun toString(): String = "SimpleHttpHeaders(${entries.keys})"

  companion object {
    fun fromMap(map: Map<String, String>) = SimpleHttpHeaders(map.toMap())
    fun of(vararg headers: Pair<String, String>) = SimpleHttpHeaders(headers.toMap())
    fun empty() = SimpleHttpHeaders(emptyMap())
  }
}

enum class GrazieAuthOrigin { AuthDevApplication, AuthDevUser, AuthAipJba, AuthAieProvisioner }

data class GrazieAuthData(
  val origin: GrazieAuthOrigin,
  val headers: SimpleHttpHeaders,
  val customGatewayClientProvider: Any? = null,
) {
  val requestHeaders: SimpleHttpHeaders get() = headers
}

data class GrazieAuthJwt(val token: String)

data class GrazieQuota(val current: Float, val maximum: Float, val until: Instant)

data class GrazieQuotaRefill(val next: Instant?)

sealed class IdeLicenseStatus {
  object IdeLicenseNotApplicable : IdeLicenseStatus()
}

data class JbaUser(val id: String, val email: String?, val idToken: String)

sealed class JbaAuthStatus {
  data class JbaAuthenticated(val user: JbaUser?) : JbaAuthStatus()
  object JbaUnauthenticated : JbaAuthStatus()
}

enum class AieProvisionStatus { Unknown, NotProvisioned, Provisioned }
