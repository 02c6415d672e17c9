/*
 * Field-less serializable payload for the attachments-clicked event. logByCollector needs a
 * ChatMessageActionsCollector and throws ClassCastException for any other collector.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vscai.chat.messageActions:attachmentsClicked")
class AttachmentsClickedData : GeneratedCollectorData() {

  override fun logByCollector(collector: LspFrontendCounterUsagesCollector) {
    (collector as ChatMessageActionsCollector).log(this)
  }

}
