/*
 * Declares a counter group for survey notifications, with each event tagged by the survey it
 * concerns. All three events share one kind field object, and clicks also record the user's
 * response.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors

import com.jetbrains.fus.reporting.schema.EnumEventField
import com.jetbrains.fus.reporting.schema.EventFields
import com.jetbrains.fus.reporting.schema.EventId1
import com.jetbrains.fus.reporting.schema.EventId2
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.CollectorPurpose
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.GeneratedCounterUsagesCollectorDescriptor

class SurveyNotificationCollectorDescriptor : GeneratedCounterUsagesCollectorDescriptor {
    companion object {
        val GROUP = EventLogGroup(
            "vsc.survey.notifications",
            1,
            EventLogGroup.Type.COUNTER,
            "VS Code extensions' survey notifications"
        )
        /**
         * Declared before the events so it is initialized when they register, and shared so every
         * event records the survey kind the same way.
         */
        val surveyKindField: EnumEventField<SurveyKind> = EventFields.Enum("surveyKind", SurveyKind::class.java, "Survey kind")
        /**
         * Responses are recorded as their toString text, after the survey kind.
         */
        val clickedEvent: EventId2<SurveyKind, SurveyNotificationResponse> = GROUP.registerEvent(
            "clicked",
            surveyKindField,
            EnumEventField("response", null, SurveyNotificationResponse::class.java) { it.toString() },
        )
        val shownEvent: EventId1<SurveyKind> = GROUP.registerEvent("shown", surveyKindField)
        val overriddenEvent: EventId1<SurveyKind> = GROUP.registerEvent("overridden", surveyKindField)
    }

    override val group: EventLogGroup get() = GROUP
    override val purpose = CollectorPurpose.Core
}
