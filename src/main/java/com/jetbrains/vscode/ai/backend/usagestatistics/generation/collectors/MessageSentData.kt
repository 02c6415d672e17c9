/*
 * Holds the fields of one chat message-sent usage event and passes itself to the chat collector
 * for logging.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.ChatMode
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName sets the name kotlinx.serialization uses as the type discriminator in polymorphic
 * encoding.
 */
@Serializable
@SerialName("vscai.chat:messageSent")
class MessageSentData() : GeneratedCollectorData() {
  /**
   * Every field defaults to null, so an unset value stays distinct from false or zero.
   */
  var chatMode: ChatMode? = null

  var llmModelId: String? = null

  var isCodebaseModeEnabled: Boolean? = null

  var hasCurrentFileContext: Boolean? = null

  var hasCurrentFileSelectionContext: Boolean? = null

  var contextAttachmentsNumber: Int? = null

  var isAutoRunCommandEnabled: Boolean? = null

  /**
   * The collector must be a ChatUsagesCollector, or the cast throws ClassCastException.
   */
  override fun logByCollector(collector: LspFrontendCounterUsagesCollector) {
    (collector as ChatUsagesCollector).log(this)
  }
}
