/*
 * Spring bean that turns survey notification event records into feature-usage log calls against
 * event IDs defined in the group descriptor. Each overload reads the record's required fields with
 * non-null assertions and passes them to the logger's typed log method. When no logger was
 * injected, every overload returns without reading the record. Any runtime exception is rethrown
 * unchanged through a shared helper, including the NullPointerException from a missing field.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.fus.reporting.lion3.FeatureUsageLogger
import com.jetbrains.fus.reporting.schema.EventId1
import com.jetbrains.fus.reporting.schema.EventId2
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.SurveyKind
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.SurveyNotificationCollectorDescriptor
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.SurveyNotificationResponse
import org.springframework.context.annotation.Lazy
import org.springframework.stereotype.Component

/**
 * Spring creates this bean only on first use rather than at context startup.
 */
@Lazy
@Component
class SurveyNotificationCollector(
    private val featureUsageLogger: FeatureUsageLogger?
) : LspFrontendCounterUsagesCollector() {
    /**
     * Reports the descriptor's shared group, so these events belong to the survey notification
     * group.
     */
    override val group: EventLogGroup
        get() = SurveyNotificationCollectorDescriptor.GROUP

    /**
     * Logs a click with both the survey kind and the response; if either field is null, the call
     * fails before reaching the logger.
     */
    fun log(data: ClickedData) {
        try {
            if (featureUsageLogger != null) {
                val clickedEvent: EventId2<SurveyKind, SurveyNotificationResponse> =
                    SurveyNotificationCollectorDescriptor.clickedEvent
                val surveyKind = data.surveyKind!!
                val response = data.response!!
                featureUsageLogger.log(clickedEvent, surveyKind, response)
            }
        } catch (e: RuntimeException) {
            throw passThrough(e)
        }
    }

    fun log(data: ShownData) {
        try {
            if (featureUsageLogger != null) {
                val shownEvent: EventId1<SurveyKind> =
                    SurveyNotificationCollectorDescriptor.shownEvent
                val surveyKind = data.surveyKind!!
                featureUsageLogger.log(shownEvent, surveyKind)
            }
        } catch (e: RuntimeException) {
            throw passThrough(e)
        }
    }

    /**
     * Logs an overridden-notification event with only the survey kind.
     */
    fun log(data: OverriddenData) {
        try {
            if (featureUsageLogger != null) {
                val overriddenEvent: EventId1<SurveyKind> =
                    SurveyNotificationCollectorDescriptor.overriddenEvent
                val surveyKind = data.surveyKind!!
                featureUsageLogger.log(overriddenEvent, surveyKind)
            }
        } catch (e: RuntimeException) {
            throw passThrough(e)
        }
    }

    /**
     * Returns its argument as is, so callers rethrow the original exception.
     */
    private fun passThrough(e: RuntimeException): RuntimeException {
        return e
    }
}
