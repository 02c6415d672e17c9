/*
 * Event record that carries one optional flag, isOpen, and passes itself to the message-actions
 * collector when logged.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vscai.chat.messageActions:contextMenuClicked")
class ContextMenuClickedData: GeneratedCollectorData() {

  /**
   * Stays null when the incoming payload leaves this field out, because kotlinx.serialization then
   * keeps the default.
   */
  var isOpen: Boolean? = null

  override fun logByCollector(collector: LspFrontendCounterUsagesCollector) {
    (collector as ChatMessageActionsCollector).log(this)
  }
}
