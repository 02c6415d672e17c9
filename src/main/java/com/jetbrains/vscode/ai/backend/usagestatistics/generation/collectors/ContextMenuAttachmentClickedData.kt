/*
 * Event record with no fields, serialized under its own SerialName; when logged, it passes itself
 * to the chat message-actions collector.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vscai.chat.messageActions:contextMenuAttachmentClicked")
class ContextMenuAttachmentClickedData: GeneratedCollectorData() {

  /**
   * The cast throws ClassCastException if a collector of any other type is passed in.
   */
  override fun logByCollector(collector: LspFrontendCounterUsagesCollector) {
    (collector as ChatMessageActionsCollector).log(this)
  }
}
