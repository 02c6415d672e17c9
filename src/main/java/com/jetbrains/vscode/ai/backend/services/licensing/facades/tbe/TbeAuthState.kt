/*
 * Authorization is one of three states: not initialized, not found, or success carrying a TBEInfo;
 * a sealed `when` over them needs no else branch.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.facades.tbe

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
sealed class TbeAuthState {
  @StabilityInferred(parameters = 1)
  class NotInitialized : TbeAuthState()

  @StabilityInferred(parameters = 1)
  class NotFound : TbeAuthState()

  @StabilityInferred(parameters = 0)
  class Success(
    val info: TBEInfo,
  ) : TbeAuthState()
}
