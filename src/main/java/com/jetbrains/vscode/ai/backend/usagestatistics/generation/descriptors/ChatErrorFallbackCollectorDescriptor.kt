/*
 * Describes the counter event group "vscai.chat.errorFallback" (version 1), which has two events
 * without fields: one counts when the chat error fallback is shown and the other counts when it is
 * reset. The group getter returns the shared companion GROUP.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors

import com.jetbrains.fus.reporting.schema.EventId
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.CollectorPurpose
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.GeneratedCounterUsagesCollectorDescriptor

class ChatErrorFallbackCollectorDescriptor : GeneratedCounterUsagesCollectorDescriptor {
  override val group: EventLogGroup
    get() = GROUP
  override val purpose: CollectorPurpose = CollectorPurpose.AiNodeJs

  companion object {
    val GROUP: EventLogGroup = EventLogGroup("vscai.chat.errorFallback", 1, EventLogGroup.Type.COUNTER)

    val chatErrorFallbackShownEvent: EventId = GROUP.registerEvent("chatErrorFallbackShown")
    val chatErrorFallbackResetEvent: EventId = GROUP.registerEvent("chatErrorFallbackReset")
  }
}
