/*
 * Describes the counter event group "vscai.actions" (version 1), whose one event,
 * "action.invoked", carries the id of the action the user ran as a string. The group getter
 * returns the companion's GROUP, so every instance of this descriptor reports to the same group,
 * tagged with the AiNodeJs purpose.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors

import com.jetbrains.fus.reporting.schema.EventFields
import com.jetbrains.fus.reporting.schema.EventId1
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.CollectorPurpose
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.GeneratedCounterUsagesCollectorDescriptor

class ActionCollectorDescriptor : GeneratedCounterUsagesCollectorDescriptor {
  override val group: EventLogGroup
    get() = GROUP
  override val purpose: CollectorPurpose = CollectorPurpose.AiNodeJs

  companion object {
    /**
     * Allowed values of the actionId field. The list sits above the event because companion
     * properties are initialised in the order they are written, and the event registration reads
     * this list. A new action id must be added here before it can be reported.
     */
    private val allowedActionIds = listOf(
      "jetbrains.ai.jbaLogout",
      "jetbrains.ai.jbaResetLicense",
      "jetbrains.ai.dumpCurrentChatSession",
      "jetbrains.ai.diagnostics.collectLogs",
      "jetbrains.ai.invokeCompletion",
      "jetbrains.ai.exceptionSubmitter.open",
      "jetbrains.ai.chat.deleteAllChats",
      "jetbrains.ai.chat.createChat",
      "jetbrains.ai.askAI",
      "jetbrains.ai.findErrors",
      "jetbrains.ai.refactorCode",
      "jetbrains.ai.rewriteCode",
      "jetbrains.ai.generateCode",
      "jetbrains.ai.fixIssue",
      "jetbrains.ai.documentCode",
      "jetbrains.ai.selectLicense",
      "jetbrains.ai.explainCode",
      "jetbrains.ai.finishCompletion",
    )
    val GROUP: EventLogGroup = EventLogGroup("vscai.actions", 1, EventLogGroup.Type.COUNTER)

    val actionInvokedEvent: EventId1<String?> = GROUP.registerEvent("action.invoked",EventFields.String("actionId", allowedActionIds),"Action invoked by user")
  }
}
