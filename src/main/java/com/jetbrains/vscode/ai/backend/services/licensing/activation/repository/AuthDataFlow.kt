/*
 * Provides a flow of auth results that subscribes to the upstream auth state each time it is
 * collected. Every state is passed through an AuthDataCollector.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.repository

import com.intellij.ml.llm.activation.data.model.result.AieAuthResult
import com.jetbrains.vscode.ai.backend.services.licensing.facades.tbe.TbeAuthState

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps the auth states of TbeService to auth results.
 */
class AuthDataFlow(
  private val upstream: Flow<TbeAuthState>,
): Flow<AieAuthResult?> {
  /**
   * Suspends until upstream completes, and any upstream exception propagates to the caller.
   */
  override suspend fun collect(collector: FlowCollector<AieAuthResult?>) = upstream.collect(AuthDataCollector(collector))
}
