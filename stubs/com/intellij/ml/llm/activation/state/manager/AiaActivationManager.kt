// Stand-in for the activation library's manager interface (outside code).
package com.intellij.ml.llm.activation.state.manager

import com.intellij.ml.llm.activation.platform.platformAccess
import com.intellij.ml.llm.activation.state.model.AiaActivation
import kotlinx.coroutines.flow.StateFlow

interface AiaActivationManager {
  val activationState: StateFlow<AiaActivation?>
  val activation: AiaActivation?

  companion object {
    fun getInstance(): AiaActivationManager = platformAccess.createServiceSupport(AiaActivationManager::class).instance
  }
}

interface GrazieExternalQuotaProcessor
