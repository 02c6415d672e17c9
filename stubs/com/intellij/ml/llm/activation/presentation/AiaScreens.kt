// Stand-in for the activation library's screens and screen manager (outside code). The screen
// manager derives the screen from the activation state, with the view models that act on it.
package com.intellij.ml.llm.activation.presentation

import com.intellij.ml.llm.activation.data.model.JbaAuthStatus
import com.intellij.ml.llm.activation.data.repos.JbaUserRepository
import com.intellij.ml.llm.activation.platform.platformAccess
import com.intellij.ml.llm.activation.presentation.model.WindowId
import com.intellij.ml.llm.activation.presentation.navigation.AiaNavDestination
import com.intellij.ml.llm.activation.presentation.vm.ActivationPendingViewModel
import com.intellij.ml.llm.activation.presentation.vm.AipLicenseAgreementViewModel
import com.intellij.ml.llm.activation.presentation.vm.AipLicenseMissingViewModel
import com.intellij.ml.llm.activation.presentation.vm.AipLicensePickerViewModel
import com.intellij.ml.llm.activation.presentation.vm.JbaUserLoginViewModel
import com.intellij.ml.llm.activation.presentation.vm.LinkPaymentMethodViewModel
import com.intellij.ml.llm.activation.presentation.vm.PreFlightCheckViewModel
import com.intellij.ml.llm.activation.presentation.vm.components.AipLicenseRequestViewModel
import com.intellij.ml.llm.activation.presentation.vm.components.IdeLicenseAiFlagViewModel
import com.intellij.ml.llm.activation.state.manager.AiaActivationManager
import com.intellij.ml.llm.activation.state.model.AiEnterpriseActivation
import com.intellij.ml.llm.activation.state.model.AiProJbaActivation
import com.intellij.ml.llm.activation.state.model.AiaActivation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

sealed class AiaScreen {
  object Initializing : AiaScreen()
  object AieBlocked : AiaScreen()
  object MainScreen : AiaScreen()
  class ActivationPending(val viewModel: ActivationPendingViewModel) : AiaScreen()
  class AipLicenseAgreement(val viewModel: AipLicenseAgreementViewModel) : AiaScreen()
  class AipLicenseMissing(val viewModel: AipLicenseMissingViewModel) : AiaScreen()
  class AipLicensePicker(val viewModel: AipLicensePickerViewModel) : AiaScreen()
  class JbaUserLogin(val viewModel: JbaUserLoginViewModel) : AiaScreen()
  class PreFlightCheck(val viewModel: PreFlightCheckViewModel) : AiaScreen()
  class LinkPaymentMethod(val viewModel: LinkPaymentMethodViewModel) : AiaScreen()
}

interface AiaScreenManager {
  val activeScreenFlow: StateFlow<AiaScreen>
  fun navigateTo(intendedDestination: AiaNavDestination)
}

class AiaActivationScreenManager(private val windowId: WindowId, private val cs: CoroutineScope, parent: Any?) : AiaScreenManager {
  private val screen = MutableStateFlow<AiaScreen>(AiaScreen.Initializing)
  override val activeScreenFlow: StateFlow<AiaScreen> = screen

  init {
    cs.launch {
      AiaActivationManager.getInstance().activationState.map { it?.let(::Key) }.distinctUntilChanged().collect {
        screen.value = it?.let { key -> screenOf(key.activation) } ?: AiaScreen.Initializing
      }
    }
  }

  override fun navigateTo(intendedDestination: AiaNavDestination) {}

  /** Activations that show the same screen with the same choices keep the screen as it is. */
  private data class Key(val activation: AiaActivation) {
    private val kind = screenKind(activation)
    override fun equals(other: Any?) = other is Key && other.kind == kind && other.activation.activationToken == activation.activationToken
    override fun hashCode() = kind.hashCode()
  }

  private fun screenOf(activation: AiaActivation): AiaScreen {
    if (activation.activationToken != null) return AiaScreen.MainScreen
    if (activation is AiEnterpriseActivation) return AiaScreen.AieBlocked
    if (activation !is AiProJbaActivation) return AiaScreen.Initializing
    val fetchStep = activation.licenseJourney?.licenseFetchStep
    val fetch = { fetchStep?.onFetchRequested?.invoke(); Unit }
    return when (screenKind(activation)) {
      "login" -> AiaScreen.JbaUserLogin(
        JbaUserLoginViewModel(IdeLicenseAiFlagViewModel(), { jbaUsers().logIn() }, { block -> cs.launch { block() } })
      )
      "missing" -> AiaScreen.AipLicenseMissing(AipLicenseMissingViewModel(AipLicenseRequestViewModel(fetch), AipLicenseRequestViewModel(fetch)))
      else -> AiaScreen.ActivationPending(ActivationPendingViewModel("Checking the licences of the account"))
    }
  }

  private fun jbaUsers(): JbaUserRepository = platformAccess.createServiceSupport(JbaUserRepository::class).instance

  private companion object {
    fun screenKind(activation: AiaActivation): String = when {
      activation !is AiProJbaActivation -> activation.javaClass.simpleName
      activation.jbaAuthStep.outcome.getOrNull() !is JbaAuthStatus.JbaAuthenticated -> "login"
      activation.licenseJourney?.licenseFetchStep?.inProgress != false -> "pending"
      activation.availableLicenses == null -> "missing"
      else -> "pending"
    }
  }
}
