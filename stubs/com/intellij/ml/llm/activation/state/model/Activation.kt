// Stand-in for the activation library's activation state (outside code): plain state.
package com.intellij.ml.llm.activation.state.model

import com.intellij.ml.llm.activation.data.model.AipLicense
import com.intellij.ml.llm.activation.data.model.AipLicenseId
import com.intellij.ml.llm.activation.data.model.GrazieApiUrl
import com.intellij.ml.llm.activation.data.model.GrazieAuthData
import com.intellij.ml.llm.activation.data.model.JbaAuthStatus
import com.intellij.ml.llm.activation.state.model.op.PendingOp

/** A step's result: pending until it completes. */
sealed class Outcome<out T> {
  object Pending : Outcome<Nothing>()
  data class Complete<T>(val value: T) : Outcome<T>()

  fun getOrNull(): T? = (this as? Complete)?.value

  companion object {
    fun <T> ofComplete(value: T): Outcome<T> = Complete(value)
  }
}

data class GrazieAuthContext(val apiUrl: GrazieApiUrl, val authData: GrazieAuthData)

data class ProfileInfo(val profile: String?)

/** Where the activation stands; it has a token only once an AI server context is complete. */
sealed class AiaActivation(val grazieAuth: Outcome<GrazieAuthContext>, profile: String?) {
  val profileInfo = ProfileInfo(profile)

  val activationToken: String? get() = grazieAuth.getOrNull()?.authData?.requestHeaders?.get("Grazie-Authenticate-JWT")

  fun getBaseUrl(): String? = grazieAuth.getOrNull()?.apiUrl?.url
}

class AiaActivationTrackUnknown(grazieAuth: Outcome<GrazieAuthContext>) : AiaActivation(grazieAuth, null)

class AiEnterpriseActivation : AiaActivation(Outcome.Pending, "AIE")

data class JbaAuthStep(val outcome: Outcome<JbaAuthStatus>)

class LicenseFetchStep(val inProgress: Boolean, val onFetchRequested: (() -> PendingOp?)?)

class LicenseChoiceStep(val onUserChoiceUpdated: ((AipLicenseId) -> Unit)?)

class LicenseJourney(val licenseFetchStep: LicenseFetchStep?, val licenseChoiceStep: LicenseChoiceStep?)

/** The account track: sign-in, then the licences, then the AI server context. */
class AiProJbaActivation(
  val jbaAuthStep: JbaAuthStep,
  val availableLicenses: List<AipLicense>?,
  val activeLicense: AipLicense?,
  val licenseJourney: LicenseJourney?,
) : AiaActivation(Outcome.Pending, "AIP")
