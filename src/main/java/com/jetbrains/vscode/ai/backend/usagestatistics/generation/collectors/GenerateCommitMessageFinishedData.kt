/*
 * Defines a commit-message generation event whose optional result is serialized with it and logged
 * through ActionEventsCollector.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.GenerateCommitMessageResult
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("vscai.action.events:generateCommitMessageFinished")
@Serializable
class GenerateCommitMessageFinishedData : GeneratedCollectorData() {
  /**
   * Defaults to null, so the event can still be serialized and logged when no result was set.
   */
  var result: GenerateCommitMessageResult? = null

  /**
   * Passing any other collector type makes the cast throw.
   */
  override fun logByCollector(collector: LspFrontendCounterUsagesCollector) {
    (collector as ActionEventsCollector).log(this)
  }
}
