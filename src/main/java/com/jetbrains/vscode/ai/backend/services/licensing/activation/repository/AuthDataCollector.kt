/*
 * Sits between the TbeService auth states and a consumer of auth results. Each incoming state is
 * turned into exactly one AieAuthResult and handed straight to the downstream collector.
 * AuthDataFlow wraps each collector it receives in one of these.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.repository

import com.intellij.ml.llm.activation.data.model.GrazieAuthData
import com.intellij.ml.llm.activation.data.model.GrazieAuthOrigin
import com.intellij.ml.llm.activation.data.model.SimpleHttpHeaders
import com.intellij.ml.llm.activation.data.model.result.AieAuthFailure
import com.intellij.ml.llm.activation.data.model.result.AieAuthResult
import com.jetbrains.vscode.ai.backend.services.licensing.facades.tbe.TbeAuthState

import kotlinx.coroutines.flow.FlowCollector

class AuthDataCollector (
  private val downstream: FlowCollector<AieAuthResult?>,
) : FlowCollector<TbeAuthState> {
  override suspend fun emit(value: TbeAuthState) {
    // Both NotInitialized and NotFound map to AieServiceUnavailable. Success carries only the
    // token, in the Grazie-Authenticate-JWT header, and its expiry is not forwarded.
    val result: AieAuthResult =
      when (value) {
        is TbeAuthState.NotInitialized -> AieAuthFailure.AieServiceUnavailable
        is TbeAuthState.NotFound -> AieAuthFailure.AieServiceUnavailable
        is TbeAuthState.Success -> AieAuthResult.AieAuthSuccess(
          GrazieAuthData(
            origin = GrazieAuthOrigin.AuthAieProvisioner,
            headers = SimpleHttpHeaders.fromMap(mapOf("Grazie-Authenticate-JWT" to value.info.tokenWithExpires.token))
          )
        )
      }
    // Never emits null, even though the downstream type allows it.
    downstream.emit(result)
  }
}
