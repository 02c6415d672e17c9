package com.jetbrains.vscode.ai.backend.usagestatistics

import com.intellij.ml.llm.activation.presentation.vm.AipLicensePickerIntent
import com.intellij.ml.llm.activation.presentation.vm.AipLicensePickerViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.collectAipLicensePickerEvents(
  activity: AuthorizationCollectorActivity,
  viewModel: AipLicensePickerViewModel
) {
  // This is launched first because collect below suspends until intentFlow ends. The refresh
  // handler runs alongside it in the receiver scope.
  launch { activity.refreshLicenseRequest(viewModel.refreshRequestViewModel) }
  viewModel.intentFlow.collect { internalEvent ->
    when (internalEvent) {
      is AipLicensePickerIntent.IntentActivateLicense -> activity.usageLogger().logActivateLicenseClicked()
      // Closing the picker is not logged.
      AipLicensePickerIntent.IntentClose -> Unit
      AipLicensePickerIntent.IntentManageAccount -> activity.usageLogger().logManageSubscriptionsClicked()
      AipLicensePickerIntent.IntentPurchase -> activity.usageLogger().logUnlimitedAiClicked()
    }
  }
}
