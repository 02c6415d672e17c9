/*
 * Describes the counter event group "vscai.action.events" (version 2), whose five events mark the
 * end of an AI action or a license switch. Three of the events take fields typed by the enum
 * classes, and the other two carry no fields. All of them register on the companion GROUP, which
 * the descriptor exposes through its group getter.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors

import com.jetbrains.fus.reporting.schema.EventFields
import com.jetbrains.fus.reporting.schema.EventId
import com.jetbrains.fus.reporting.schema.EventId1
import com.jetbrains.fus.reporting.schema.EventId2
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.CollectorPurpose
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.GeneratedCounterUsagesCollectorDescriptor

class ActionEventsCollectorDescriptor : GeneratedCounterUsagesCollectorDescriptor {
  override val group: EventLogGroup
    get() = GROUP
  override val purpose: CollectorPurpose = CollectorPurpose.AiNodeJs

  companion object {
    val GROUP: EventLogGroup = EventLogGroup("vscai.action.events", 2, EventLogGroup.Type.COUNTER)

    val generateCommitMessageFinishedEvent: EventId1<GenerateCommitMessageResult?> = GROUP.registerEvent("generateCommitMessageFinished", EventFields.Enum<GenerateCommitMessageResult>("result"))
    val explainThisFinishedEvent: EventId = GROUP.registerEvent("explainThisFinished")
    val completionFinishedEvent: EventId = GROUP.registerEvent("completionFinished")
    /**
     * The two enum fields come in the order source, then action. The EventId2 type arguments
     * follow the same order, so callers pass the source before the action.
     */
    val codeGenerationFinishedEvent: EventId2<CodeGenerationSessionSource?, CodeGenerationSessionAction?> = GROUP.registerEvent("codeGenerationFinished", EventFields.Enum<CodeGenerationSessionSource>("source"), EventFields.Enum<CodeGenerationSessionAction>("action"))
    val switchLicenseEvent: EventId1<SwitchLicenseOrigin?> = GROUP.registerEvent("switchLicense", EventFields.Enum<SwitchLicenseOrigin>("origin"))
  }
}
