// Stand-in for the activation library's screen view models (outside code): each holds its UI
// state, whose actions are callbacks, and the stream of the user's intents.
package com.intellij.ml.llm.activation.presentation.vm

import com.intellij.ml.llm.activation.data.model.AipLicenseId
import com.intellij.ml.llm.activation.presentation.vm.components.AipLicenseRequestIntent
import com.intellij.ml.llm.activation.presentation.vm.components.AipLicenseRequestViewModel
import com.intellij.ml.llm.activation.presentation.vm.components.IdeLicenseAiFlagViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

abstract class AiaViewModel<S, I>(initial: S) {
  protected val state = MutableStateFlow(initial)
  val uiState: StateFlow<S> = state
  private val intents = MutableSharedFlow<I>(extraBufferCapacity = 16)
  val intentFlow: Flow<I> = intents

  /** The user's action: reported on [intentFlow], then carried out. */
  fun onIntent(intent: I) {
    intents.tryEmit(intent)
    handle(intent)
  }

  protected open fun handle(intent: I) {}
}

enum class AipLicenseTypeUi { AiProTrial, AiPro, AiFreeTier, AiProUltimate, AiProTrialForEapIde }

data class AipLicenseUi(val id: AipLicenseId, val type: AipLicenseTypeUi, val licensedTo: String)

data class ActivationPendingUiState(val message: String)
sealed interface ActivationPendingIntent
class ActivationPendingViewModel(message: String) :
  AiaViewModel<ActivationPendingUiState, ActivationPendingIntent>(ActivationPendingUiState(message))

data class AipLicenseAgreementUiState(val onAccept: () -> Unit)
sealed interface AipLicenseAgreementIntent {
  object Accept : AipLicenseAgreementIntent
}
class AipLicenseAgreementViewModel(accept: () -> Unit) :
  AiaViewModel<AipLicenseAgreementUiState, AipLicenseAgreementIntent>(AipLicenseAgreementUiState(accept))

data class AipLicenseMissingUiState(val onRefresh: () -> Unit, val onStartTrial: () -> Unit, val onPurchase: () -> Unit)
sealed interface AipLicenseMissingIntent {
  object IntentPurchase : AipLicenseMissingIntent
  object IntentDetailsPurchasingInOrganization : AipLicenseMissingIntent
}
class AipLicenseMissingViewModel(val refreshRequestViewModel: AipLicenseRequestViewModel, val trialRequestViewModel: AipLicenseRequestViewModel) :
  AiaViewModel<AipLicenseMissingUiState, AipLicenseMissingIntent>(
    AipLicenseMissingUiState(
      onRefresh = { refreshRequestViewModel.onIntent(AipLicenseRequestIntent.IntentPerformRequest) },
      onStartTrial = { trialRequestViewModel.onIntent(AipLicenseRequestIntent.IntentPerformRequest) },
      onPurchase = {},
    )
  ) {
  init {
    state.value = state.value.copy(onPurchase = { onIntent(AipLicenseMissingIntent.IntentPurchase) })
  }
}

data class AipLicensePickerUiState(val licenses: List<AipLicenseUi>, val onRefresh: () -> Unit)
sealed interface AipLicensePickerIntent {
  class IntentActivateLicense(val licenseId: AipLicenseId) : AipLicensePickerIntent
  object IntentClose : AipLicensePickerIntent
  object IntentManageAccount : AipLicensePickerIntent
  object IntentPurchase : AipLicensePickerIntent
}
class AipLicensePickerViewModel(licenses: List<AipLicenseUi>, val refreshRequestViewModel: AipLicenseRequestViewModel) :
  AiaViewModel<AipLicensePickerUiState, AipLicensePickerIntent>(
    AipLicensePickerUiState(licenses) { refreshRequestViewModel.onIntent(AipLicenseRequestIntent.IntentPerformRequest) }
  )

data class JbaUserLoginUiState(val isLoggingIn: Boolean, val onLogIn: () -> Unit)
sealed interface JbaUserLoginIntent {
  class LogIn : JbaUserLoginIntent
  object LogInManualToken : JbaUserLoginIntent
  class Internal : JbaUserLoginIntent
}
class JbaUserLoginViewModel(val aiFlagViewModel: IdeLicenseAiFlagViewModel, private val logIn: suspend () -> Unit, private val launch: (suspend () -> Unit) -> Unit) :
  AiaViewModel<JbaUserLoginUiState, JbaUserLoginIntent>(JbaUserLoginUiState(false) {}) {
  init {
    state.value = JbaUserLoginUiState(false) { onIntent(JbaUserLoginIntent.LogIn()) }
  }

  override fun handle(intent: JbaUserLoginIntent) {
    if (intent !is JbaUserLoginIntent.LogIn) return
    state.value = state.value.copy(isLoggingIn = true)
    launch {
      try {
        logIn()
      } finally {
        state.value = state.value.copy(isLoggingIn = false)
      }
    }
  }
}

data class LinkPaymentMethodUiState(val onLinkPaymentMethod: () -> Unit)
sealed interface LinkPaymentMethodIntent {
  object IntentPerformRequest : LinkPaymentMethodIntent
  object IntentLinkPaymentMethod : LinkPaymentMethodIntent
  object IntentPurchase : LinkPaymentMethodIntent
}
class LinkPaymentMethodViewModel : AiaViewModel<LinkPaymentMethodUiState, LinkPaymentMethodIntent>(LinkPaymentMethodUiState {}) {
  init {
    state.value = LinkPaymentMethodUiState { onIntent(LinkPaymentMethodIntent.IntentLinkPaymentMethod) }
  }
}

data class PreFlightCheckUiState(val message: String)
object PreFlightCheckIntent
class PreFlightCheckViewModel(val aiFlagViewModel: IdeLicenseAiFlagViewModel, message: String) :
  AiaViewModel<PreFlightCheckUiState, PreFlightCheckIntent>(PreFlightCheckUiState(message))
