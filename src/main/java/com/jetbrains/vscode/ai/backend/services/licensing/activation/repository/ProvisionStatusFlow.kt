/*
 * Provides a flow of provision statuses over the upstream auth state. Each collect call starts a
 * new upstream collection that feeds a ProvisionStatusCollector.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.repository

import com.intellij.ml.llm.activation.data.model.AieProvisionStatus
import com.jetbrains.vscode.ai.backend.services.licensing.facades.tbe.TbeAuthState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps the auth states of TbeService to provision statuses.
 */
class ProvisionStatusFlow(
  private val upstream: Flow<TbeAuthState>,
): Flow<AieProvisionStatus> {
  /**
   * The caller's collector is wrapped on every collect call, so concurrent collectors do not share
   * any mapping state.
   */
  override suspend fun collect(collector: FlowCollector<AieProvisionStatus>) = upstream.collect(ProvisionStatusCollector(collector))
}
