/*
 * Serializable marker for the fallback-shown event, and its serial name identifies it when
 * decoded. logByCollector casts to ChatErrorFallbackCollector, so any other collector type throws
 * ClassCastException.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vscai.chat.errorFallback:chatErrorFallbackShown")
class ChatErrorFallbackShownData : GeneratedCollectorData() {
  override fun logByCollector(collector: LspFrontendCounterUsagesCollector) {
    (collector as ChatErrorFallbackCollector).log(this)
  }
}
