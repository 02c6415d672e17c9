package com.jetbrains.vscode.ai.backend.usagestatistics

import com.intellij.ml.llm.activation.presentation.vm.AipLicenseAgreementIntent
import kotlinx.coroutines.flow.FlowCollector

// License agreement intents are consumed without being logged.
internal object AuthorizationCollectorActivityCollectAipLicenseAgreementEvents : FlowCollector<AipLicenseAgreementIntent> {
  /**
   * Every intent is dropped on receipt; collecting with this object only drains the flow.
   */
  override suspend fun emit(intent: AipLicenseAgreementIntent) = Unit
}
