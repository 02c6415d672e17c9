/*
 * Fieldless event under its own serial name; logging routes it through the message-actions
 * collector, the same way as the other context-menu events.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vscai.chat.messageActions:contextMenuCopyClicked")
class ContextMenuCopyClickedData: GeneratedCollectorData() {

  /**
   * Any collector that is not a ChatMessageActionsCollector makes this cast throw.
   */
  override fun logByCollector(collector: LspFrontendCounterUsagesCollector) {
    (collector as ChatMessageActionsCollector).log(this)
  }
}
