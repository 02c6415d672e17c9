package com.jetbrains.vscode.ai.backend.usagestatistics

import com.intellij.ml.llm.activation.presentation.vm.ActivationPendingIntent
import kotlinx.coroutines.flow.FlowCollector

// Activation pending intents are consumed without being logged.
internal object AuthorizationCollectorActivityCollectActivationPendingEvents : FlowCollector<ActivationPendingIntent> {
  /**
   * Each intent is accepted and dropped, so collecting with this object only drains the flow.
   */
  override suspend fun emit(intent: ActivationPendingIntent) = Unit
}
