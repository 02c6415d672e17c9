/*
 * Holds a serializable survey-notification event, identified by its serial name, with an optional
 * survey kind, and logs itself by passing itself to a SurveyNotificationCollector.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.SurveyKind
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable @SerialName("vsc.survey.notifications:overridden")
class OverriddenData : GeneratedCollectorData() {
    var surveyKind: SurveyKind? = null
    /**
     * The collector must be a SurveyNotificationCollector, or the cast throws ClassCastException.
     */
    override fun logByCollector(collector: LspFrontendCounterUsagesCollector) = (collector as SurveyNotificationCollector).log(this)
}
