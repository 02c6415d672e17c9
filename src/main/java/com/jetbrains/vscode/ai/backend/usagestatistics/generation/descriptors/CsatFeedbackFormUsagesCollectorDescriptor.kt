/*
 * Declares the counter event group for a satisfaction feedback form and registers its events once
 * in the companion object, so all instances share them. The click event records a response enum
 * and the sent event a score with two flags. The other events carry no data.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors

import com.jetbrains.fus.reporting.schema.EnumEventField
import com.jetbrains.fus.reporting.schema.EventFields
import com.jetbrains.fus.reporting.schema.EventId
import com.jetbrains.fus.reporting.schema.EventId1
import com.jetbrains.fus.reporting.schema.EventId3
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.CollectorPurpose
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.GeneratedCounterUsagesCollectorDescriptor

class CsatFeedbackFormUsagesCollectorDescriptor : GeneratedCounterUsagesCollectorDescriptor {
    companion object {
        /**
         * Version 2 counter group; the events below register on it when the companion object is
         * first loaded.
         */
        val GROUP = EventLogGroup("vscai.feedback.csat", 2, EventLogGroup.Type.COUNTER)

        /**
         * Each response is turned into its toString text, so renaming a constant changes the
         * recorded value.
         */
        val notificationClickedEvent: EventId1<NotificationResponse> = GROUP.registerEvent("notificationClicked", EnumEventField("response", null, NotificationResponse::class.java) { it.toString() })
        /**
         * The type parameters follow field order: the score, then whether an email and details
         * were given.
         */
        val feedbackSentEvent: EventId3<Int, Boolean, Boolean> = GROUP.registerEvent("feedbackSent", EventFields.Int("score"), EventFields.Boolean("withEmail"), EventFields.Boolean("withDetails"))
        val notificationShownEvent: EventId = GROUP.registerEvent("notificationShown")
        val scoreClickedEvent: EventId = GROUP.registerEvent("scoreClicked")
        val shareContactClickedEvent: EventId = GROUP.registerEvent("shareContactClicked")
        val emailEditedEvent: EventId = GROUP.registerEvent("emailEdited")
        val detailsEditedEvent: EventId = GROUP.registerEvent("detailsEdited")
        val thirdPartiesAgreementClickedEvent: EventId = GROUP.registerEvent("thirdPartiesAgreementClicked")
        val privacyAgreementClickedEvent: EventId = GROUP.registerEvent("privacyAgreementClicked")
        val marketplaceAgreementClickedEvent: EventId = GROUP.registerEvent("marketplaceAgreementClicked")
        val scheduleInterviewClickedEvent: EventId = GROUP.registerEvent("scheduleInterviewClicked")
        val notificationOverriddenEvent: EventId = GROUP.registerEvent("notificationOverridden")
    }

    /**
     * Returns the shared companion group, never a per-instance one.
     */
    override val group: EventLogGroup get() = GROUP
    override val purpose = CollectorPurpose.AiNodeJs
}
