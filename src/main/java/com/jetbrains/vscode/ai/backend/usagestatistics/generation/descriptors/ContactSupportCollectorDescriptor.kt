/*
 * Describes the counter event group "vscai.support" (version 1). Its one event, "contactClicked",
 * records where a contact support click came from, what followed it and whether logs were
 * included. The three fields are passed in the order callSite, result, withLogs, which matches the
 * EventId3 type arguments.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors

import com.jetbrains.fus.reporting.schema.EventFields
import com.jetbrains.fus.reporting.schema.EventId3
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.CollectorPurpose
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.GeneratedCounterUsagesCollectorDescriptor

class ContactSupportCollectorDescriptor : GeneratedCounterUsagesCollectorDescriptor {
  override val group: EventLogGroup
    get() = GROUP
  override val purpose: CollectorPurpose = CollectorPurpose.AiNodeJs

  companion object {
    val GROUP: EventLogGroup = EventLogGroup("vscai.support", 1, EventLogGroup.Type.COUNTER)

    val contactClickedEvent: EventId3<ContactSupportCallSite?, ContactSupportResult?, Boolean?> = GROUP.registerEvent("contactClicked", EventFields.Enum<ContactSupportCallSite>("callSite"), EventFields.Enum<ContactSupportResult>("result"), EventFields.Boolean("withLogs"))
  }
}
