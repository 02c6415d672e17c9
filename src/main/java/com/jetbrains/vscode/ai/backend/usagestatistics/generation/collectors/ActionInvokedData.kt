/*
 * Serializable payload for the action-invoked event, dispatched through logByCollector, which
 * casts its argument to ActionCollector, so any other collector type throws ClassCastException.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vscai.actions:action.invoked")
class ActionInvokedData : GeneratedCollectorData() {
  var actionId: String? = null
  override fun logByCollector(collector: LspFrontendCounterUsagesCollector) {
    (collector as ActionCollector).log(this)
  }

}
