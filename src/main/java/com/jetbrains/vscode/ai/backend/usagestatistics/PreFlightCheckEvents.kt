/*
 * Watches the pre-flight check view model for usage statistics, forwarding its AI flag to the
 * activity in a child coroutine while collecting intents.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics

import com.intellij.ml.llm.activation.presentation.vm.PreFlightCheckIntent
import com.intellij.ml.llm.activation.presentation.vm.PreFlightCheckViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.collectPreFlightCheckEvents(
  activity: AuthorizationCollectorActivity,
  viewModel: PreFlightCheckViewModel,
) {
  launch {
    activity.handleAiFlag(viewModel.aiFlagViewModel)
  }

  // Suspends until the flow completes; no intent is logged.
  viewModel.intentFlow.collect { intent ->
    // no logging for this intent
    if (intent == PreFlightCheckIntent) {
    }
  }
}
