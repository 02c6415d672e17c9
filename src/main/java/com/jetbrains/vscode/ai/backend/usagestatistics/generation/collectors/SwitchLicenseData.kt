/*
 * Holds one switch-license event read through kotlinx.serialization and passes itself to the
 * action-events collector for logging.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.SwitchLicenseOrigin
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vscai.action.events:switchLicense")
class SwitchLicenseData : GeneratedCollectorData() {
  /**
   * Stays null when the serialized input has no origin field.
   */
  var origin: SwitchLicenseOrigin? = null

  /**
   * The collector must be an ActionEventsCollector; any other type makes the cast throw
   * ClassCastException.
   */
  override fun logByCollector(collector: LspFrontendCounterUsagesCollector) {
    (collector as ActionEventsCollector).log(this)
  }
}
