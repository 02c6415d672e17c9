package com.jetbrains.vscode.ai.backend.usagestatistics

import com.intellij.ml.llm.activation.presentation.vm.AipLicenseMissingIntent
import com.intellij.ml.llm.activation.presentation.vm.AipLicenseMissingViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.collectAipLicenseMissingEvents(
  activity: AuthorizationCollectorActivity,
  viewModel: AipLicenseMissingViewModel
) {
  // These are launched before collecting because collect suspends until intentFlow ends. Both
  // request handlers run alongside it as children of the receiver scope.
  launch { activity.refreshLicenseRequest(viewModel.refreshRequestViewModel) }
  launch { activity.trialLicenseRequest(viewModel.trialRequestViewModel) }
  viewModel.intentFlow.collect { internalEvent ->
    when (internalEvent) {
      AipLicenseMissingIntent.IntentPurchase -> activity.usageLogger().logUnlimitedAiClicked()
      AipLicenseMissingIntent.IntentDetailsPurchasingInOrganization -> Unit
    }
  }
}
