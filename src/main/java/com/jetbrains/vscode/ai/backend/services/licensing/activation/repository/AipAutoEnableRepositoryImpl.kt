/*
 * Gives fixed answers to the auto-activation queries under the "real" profile, so the auto-enable
 * path is never taken.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.repository

import com.intellij.ml.llm.activation.data.repos.AipAutoEnableRepository

import org.springframework.context.annotation.Lazy
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

/**
 * Implemented as no-op, auto activation is never needed
 */
@Component
@Lazy
@Profile("real")
class AipAutoEnableRepositoryImpl : AipAutoEnableRepository{
  /**
   * Because this always returns false, the agreement check and the reset below have no state to
   * act on.
   */
  override suspend fun isAutoActivationNeeded(): Boolean {
    return false
  }

  override suspend fun isAutoActivationAgreementAccepted(): Boolean {
    return false
  }

  /**
   * wasDone is ignored and nothing is stored.
   */
  override suspend fun resetAutoActivationNeeded(wasDone: Boolean) {
    //noop
  }

}
