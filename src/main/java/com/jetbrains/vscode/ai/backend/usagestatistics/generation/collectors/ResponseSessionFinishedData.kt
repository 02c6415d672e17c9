/*
 * Describes one finished chat response session as a serializable event under a fixed serial name,
 * and passes itself to the chat collector for logging. Each field is nullable and starts as null,
 * so any field the sender never sets stays null.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.ChatMode
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.ErrorSource
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.ResponseSessionResultKind

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vscai.chat:responseSessionFinished")
class ResponseSessionFinishedData : GeneratedCollectorData() {
  var chatMode: ChatMode? = null
  var resultKind: ResponseSessionResultKind? = null
  var durationMs: Int? = null
  var responseLength: Int? = null
  var errorSource: ErrorSource? = null
  /** integer */
  var errorCode: Int? = null

  /**
   * The cast throws ClassCastException unless the given collector is a ChatUsagesCollector, so
   * callers must pass that type.
   */
  override fun logByCollector(collector: LspFrontendCounterUsagesCollector) {
    (collector as ChatUsagesCollector).log(this)
  }
}
