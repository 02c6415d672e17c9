/*
 * Event record for a shown survey notification that carries the survey kind and routes itself to
 * the survey notification collector's matching overload.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.SurveyKind
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vsc.survey.notifications:shown")
class ShownData : GeneratedCollectorData() {
    /**
     * Must be set before logging, because the collector asserts that it is non-null.
     */
    var surveyKind: SurveyKind? = null

    override fun logByCollector(collector: LspFrontendCounterUsagesCollector) {
        return (collector as SurveyNotificationCollector).log(this)
    }
}
