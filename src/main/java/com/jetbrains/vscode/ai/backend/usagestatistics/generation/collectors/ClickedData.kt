/*
 * Carries one survey notification click event, registered for serialization under its own serial
 * name, and passes itself to the survey notification collector for logging.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.SurveyKind
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.SurveyNotificationResponse
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vsc.survey.notifications:clicked")
class ClickedData : GeneratedCollectorData() {
  var surveyKind: SurveyKind? = null
  var response: SurveyNotificationResponse? = null

  /**
   * The cast throws ClassCastException if the collector passed in is of any other kind.
   */
  override fun logByCollector(collector: LspFrontendCounterUsagesCollector) {
    (collector as SurveyNotificationCollector).log(this)
  }
}
