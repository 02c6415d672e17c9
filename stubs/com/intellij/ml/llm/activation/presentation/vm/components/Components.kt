// Stand-in for the activation library's shared view-model parts (outside code).
package com.intellij.ml.llm.activation.presentation.vm.components

import com.intellij.ml.llm.activation.presentation.vm.AiaViewModel

sealed interface AipLicenseRequestIntent {
  object IntentPerformRequestInitial : AipLicenseRequestIntent
  object IntentPerformRequest : AipLicenseRequestIntent
  object IntentCancelRequest : AipLicenseRequestIntent
  object IntentRelogin : AipLicenseRequestIntent
  object IntentManageAccount : AipLicenseRequestIntent
  object IntentLinkPaymentMethod : AipLicenseRequestIntent
  object IntentHelpPurchasingInOrganization : AipLicenseRequestIntent
}

/** A request to the licence service (a refresh of the list, a trial) that the user can start. */
class AipLicenseRequestViewModel(private val performRequest: () -> Unit) :
  AiaViewModel<Unit, AipLicenseRequestIntent>(Unit) {
  override fun handle(intent: AipLicenseRequestIntent) {
    if (intent == AipLicenseRequestIntent.IntentPerformRequest) performRequest()
  }
}

sealed interface IdeLicenseAiFlagIntent {
  object ShowHowToEnable : IdeLicenseAiFlagIntent
  object Refresh : IdeLicenseAiFlagIntent
  object LogIn : IdeLicenseAiFlagIntent
}

class IdeLicenseAiFlagViewModel : AiaViewModel<Unit, IdeLicenseAiFlagIntent>(Unit)
