/*
 * Turns login-screen intents into usage-logger calls on the activity, while a child coroutine
 * forwards the view model's AI flag to it.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics

import com.intellij.ml.llm.activation.presentation.vm.JbaUserLoginIntent
import com.intellij.ml.llm.activation.presentation.vm.JbaUserLoginViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.collectJbaUserLoginEvents(
  activity: AuthorizationCollectorActivity,
  viewModel: JbaUserLoginViewModel,
) {
  // Launched before collecting, because collect suspends here until the flow ends and would
  // otherwise delay the flag handling.
  launch {
    activity.handleAiFlag(viewModel.aiFlagViewModel)
  }

  viewModel.intentFlow.collect { intent ->
    when (intent) {
      is JbaUserLoginIntent.LogIn -> activity.usageLogger().logLogInToJBAccountClicked()
      JbaUserLoginIntent.LogInManualToken -> activity.usageLogger().logInManualTokenClicked()
      is JbaUserLoginIntent.Internal -> Unit
    }
  }
}
