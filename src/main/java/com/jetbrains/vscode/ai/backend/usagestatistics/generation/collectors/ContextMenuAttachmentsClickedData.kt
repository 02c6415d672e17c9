/*
 * Fieldless event type whose serial name picks it out during polymorphic decoding; when logged, it
 * calls the message-actions collector's matching overload.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vscai.chat.messageActions:contextMenuAttachmentsClicked")
class ContextMenuAttachmentsClickedData: GeneratedCollectorData() {

  /**
   * Needs a ChatMessageActionsCollector, or the cast fails.
   */
  override fun logByCollector(collector: LspFrontendCounterUsagesCollector) {
    (collector as ChatMessageActionsCollector).log(this)
  }
}
