/*
 * Backs the activation repository with TbeService. Its auth state is exposed both as provision
 * statuses and as auth results, through two mapping flow wrappers. Spring creates this bean lazily
 * and only under the "real" profile.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.repository

import com.intellij.ml.llm.activation.data.model.AieProvisionStatus
import com.intellij.ml.llm.activation.data.model.GrazieAuthData
import com.intellij.ml.llm.activation.data.model.result.AieAuthResult
import com.intellij.ml.llm.activation.data.repos.AieProvisionRepository
import com.jetbrains.vscode.ai.backend.services.licensing.facades.tbe.TbeService

import kotlinx.coroutines.flow.Flow

import org.springframework.context.annotation.Lazy
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Component
@Lazy
@Profile("real")
class AieProvisionRepositoryImpl(private val tbeService: TbeService): AieProvisionRepository {
  /**
   * Each read builds a new wrapper, and tbeService.authState is only subscribed when that wrapper
   * is collected.
   */
  override val provisionStatusFlow: Flow<AieProvisionStatus>
    get() = ProvisionStatusFlow(tbeService.authState)

  override val authDataFlow: Flow<AieAuthResult?>
    get() = AuthDataFlow(tbeService.authState)

  /**
   * A reported failure is ignored, so it does not change what either flow emits.
   */
  override fun reportAuthFailure(authData: GrazieAuthData) {
    //noop
  }

}
