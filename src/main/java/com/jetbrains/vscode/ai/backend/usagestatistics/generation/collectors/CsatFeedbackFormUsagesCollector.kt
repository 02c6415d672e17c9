/*
 * Turns CSAT feedback form event records into feature usage log calls. The event records shown
 * here reach this class through logByCollector, which casts the collector to this type; Kotlin
 * then picks the log overload by the record's type. Each overload sends the matching event from
 * CsatFeedbackFormUsagesCollectorDescriptor. Only notification clicks and sent feedback add values
 * from the record. The logger is nullable, so with no logger every call does nothing.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.fus.reporting.lion3.FeatureUsageLogger
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.CsatFeedbackFormUsagesCollectorDescriptor
import org.springframework.context.annotation.Lazy
import org.springframework.stereotype.Component

/**
 * Spring creates this bean when it is first requested, not when the context starts.
 */
@Lazy
@Component
class CsatFeedbackFormUsagesCollector(private val featureUsageLogger: FeatureUsageLogger?) : LspFrontendCounterUsagesCollector() {
    /**
     * Read from the descriptor on each access, so the collector reports the same group object the
     * events are defined in.
     */
    override val group: EventLogGroup get() = CsatFeedbackFormUsagesCollectorDescriptor.GROUP

    /**
     * The record's contents are not used; only the event itself is logged.
     */
    fun log(data: NotificationShownData) {
        featureUsageLogger?.log(CsatFeedbackFormUsagesCollectorDescriptor.notificationShownEvent)
    }

    fun log(data: NotificationClickedData) {
        // A null response throws NullPointerException, but only when a logger exists, since the
        // safe call skips evaluating its arguments when the logger is null.
        featureUsageLogger?.log(CsatFeedbackFormUsagesCollectorDescriptor.notificationClickedEvent, data.response!!)
    }

    fun log(data: ScoreClickedData) {
        featureUsageLogger?.log(CsatFeedbackFormUsagesCollectorDescriptor.scoreClickedEvent)
    }

    fun log(data: FeedbackSentData) {
        // Passes score, withEmail and withDetails in that order; any of them being null throws
        // NullPointerException when a logger is present.
        featureUsageLogger?.log(CsatFeedbackFormUsagesCollectorDescriptor.feedbackSentEvent, data.score!!, data.withEmail!!, data.withDetails!!)
    }

    fun log(data: ShareContactClickedData) {
        featureUsageLogger?.log(CsatFeedbackFormUsagesCollectorDescriptor.shareContactClickedEvent)
    }

    fun log(data: EmailEditedData) {
        featureUsageLogger?.log(CsatFeedbackFormUsagesCollectorDescriptor.emailEditedEvent)
    }

    fun log(data: DetailsEditedData) {
        featureUsageLogger?.log(CsatFeedbackFormUsagesCollectorDescriptor.detailsEditedEvent)
    }

    fun log(data: ThirdPartiesAgreementClickedData) {
        featureUsageLogger?.log(CsatFeedbackFormUsagesCollectorDescriptor.thirdPartiesAgreementClickedEvent)
    }

    fun log(data: PrivacyAgreementClickedData) {
        featureUsageLogger?.log(CsatFeedbackFormUsagesCollectorDescriptor.privacyAgreementClickedEvent)
    }

    fun log(data: MarketplaceAgreementClickedData) {
        featureUsageLogger?.log(CsatFeedbackFormUsagesCollectorDescriptor.marketplaceAgreementClickedEvent)
    }

    fun log(data: ScheduleInterviewClickedData) {
        featureUsageLogger?.log(CsatFeedbackFormUsagesCollectorDescriptor.scheduleInterviewClickedEvent)
    }

    fun log(data: NotificationOverriddenData) {
        featureUsageLogger?.log(CsatFeedbackFormUsagesCollectorDescriptor.notificationOverriddenEvent)
    }
}
