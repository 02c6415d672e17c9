package com.jetbrains.vscode.ai.backend.services.licensing.activation.repository

import com.intellij.ml.llm.activation.data.model.AieProvisionStatus
import com.jetbrains.vscode.ai.backend.services.licensing.facades.tbe.TbeAuthState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps the enterprise service's state to the provisioning status: not known while it starts, then
 * provisioned only with a successful authorisation.
 */
class ProvisionStatusCollector(
  private val downstream: FlowCollector<AieProvisionStatus>,
) : FlowCollector<TbeAuthState> {
  override suspend fun emit(value: TbeAuthState) {
    val status = when (value) {
      is TbeAuthState.NotInitialized -> AieProvisionStatus.Unknown
      is TbeAuthState.NotFound -> AieProvisionStatus.NotProvisioned
      is TbeAuthState.Success -> AieProvisionStatus.Provisioned
    }
    downstream.emit(status)
  }
}
