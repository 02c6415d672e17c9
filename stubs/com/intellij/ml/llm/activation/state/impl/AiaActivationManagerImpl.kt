// Stand-in for the activation library's activation manager (outside code). It walks the account
// track over the host's repositories: wait until the host is ready, sign-in needed, signed in,
// licences asked of the licence service, then refused (licence missing) or granted (choice).
// Only a granted licence and a complete AI server context would give a token.
package com.intellij.ml.llm.activation.state.impl

import com.intellij.ml.llm.activation.config.AiaConfig
import com.intellij.ml.llm.activation.data.model.AieProvisionStatus
import com.intellij.ml.llm.activation.data.model.JbaAuthStatus
import com.intellij.ml.llm.activation.data.model.result.AipLicenseFetchResult
import com.intellij.ml.llm.activation.data.repos.AieProvisionRepository
import com.intellij.ml.llm.activation.data.repos.AipLicenseRepository
import com.intellij.ml.llm.activation.data.repos.JbaUserRepository
import com.intellij.ml.llm.activation.platform.platformAccess
import com.intellij.ml.llm.activation.presentation.platformDep.AIAssistantActivationErrorLogger
import com.intellij.ml.llm.activation.state.manager.AiaActivationManager
import com.intellij.ml.llm.activation.state.model.AiEnterpriseActivation
import com.intellij.ml.llm.activation.state.model.AiProJbaActivation
import com.intellij.ml.llm.activation.state.model.AiaActivation
import com.intellij.ml.llm.activation.state.model.JbaAuthStep
import com.intellij.ml.llm.activation.state.model.LicenseFetchStep
import com.intellij.ml.llm.activation.state.model.LicenseJourney
import com.intellij.ml.llm.activation.state.model.Outcome
import com.intellij.ml.llm.activation.state.model.op.OpResult
import com.intellij.ml.llm.activation.state.model.op.PendingOp
import kotlin.reflect.KClass
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class AiaActivationManagerImpl(private val cs: CoroutineScope) : AiaActivationManager {
  private val state = MutableStateFlow<AiaActivation?>(null)
  override val activationState: StateFlow<AiaActivation?> = state
  override val activation: AiaActivation? get() = state.value

  init {
    cs.launch {
      val config = service(AiaConfig::class)
      while (!config.isReady) delay(100.milliseconds)
      val provisioned = service(AieProvisionRepository::class).provisionStatusFlow.first { it != AieProvisionStatus.Unknown }
      if (provisioned == AieProvisionStatus.Provisioned) {
        state.value = AiEnterpriseActivation()
        return@launch
      }
      service(JbaUserRepository::class).authStatusFlow.collectLatest { status ->
        if (status is JbaAuthStatus.JbaAuthenticated) {
          fetchLicenses(status)
        } else {
          state.value = AiProJbaActivation(JbaAuthStep(Outcome.Pending), null, null, null)
        }
      }
    }
  }

  private suspend fun fetchLicenses(user: JbaAuthStatus.JbaAuthenticated): OpResult {
    val signedIn = JbaAuthStep(Outcome.ofComplete(user))
    state.value = AiProJbaActivation(signedIn, null, null, LicenseJourney(LicenseFetchStep(true, null), null))
    val fetchStep = LicenseFetchStep(false) { PendingOp(cs.async { fetchLicenses(user) }) }
    return when (service(AipLicenseRepository::class).fetchLicenses(user)) {
      is AipLicenseFetchResult.Refused -> {
        service(AIAssistantActivationErrorLogger::class).logLicenseFailureDenied()
        state.value = AiProJbaActivation(signedIn, null, null, LicenseJourney(fetchStep, null))
        OpResult.OpCompleted.OpFailed
      }
    }
  }

  private fun <T : Any> service(klass: KClass<T>): T = platformAccess.createServiceSupport(klass).instance
}
