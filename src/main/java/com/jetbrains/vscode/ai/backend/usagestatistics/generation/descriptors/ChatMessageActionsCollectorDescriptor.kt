/*
 * Describes the counter event group "vscai.chat.messageActions" (version 1). Its seven events
 * count clicks on a chat message's attachments, its context menu, that menu's items and its likes.
 * Two of the events carry one boolean each, and the rest have no fields. All of them register on
 * the companion GROUP, which the group getter returns.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors

import com.jetbrains.fus.reporting.schema.EventFields
import com.jetbrains.fus.reporting.schema.EventId
import com.jetbrains.fus.reporting.schema.EventId1
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.CollectorPurpose
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.GeneratedCounterUsagesCollectorDescriptor

class ChatMessageActionsCollectorDescriptor : GeneratedCounterUsagesCollectorDescriptor {
  override val group: EventLogGroup
    get() = GROUP
  override val purpose: CollectorPurpose = CollectorPurpose.AiNodeJs

  companion object {
    val GROUP: EventLogGroup = EventLogGroup("vscai.chat.messageActions", 1, EventLogGroup.Type.COUNTER)

    val attachmentsClickedEvent: EventId = GROUP.registerEvent("attachmentsClicked")
    val contextMenuClickedEvent: EventId1<Boolean> = GROUP.registerEvent("contextMenuClicked", EventFields.Boolean("isOpen", "Is context menu already open"))
    val contextMenuCopyClickedEvent: EventId = GROUP.registerEvent("contextMenuCopyClicked")
    val contextMenuRepromptClickedEvent: EventId = GROUP.registerEvent("contextMenuRepromptClicked")
    val contextMenuAttachmentsClickedEvent: EventId = GROUP.registerEvent("contextMenuAttachmentsClicked")
    val contextMenuAttachmentClickedEvent: EventId = GROUP.registerEvent("contextMenuAttachmentClicked")
    /**
     * isLiked holds the like state after the click, so a click that removes a like is logged as
     * false.
     */
    val likesClickedEvent: EventId1<Boolean> = GROUP.registerEvent("likesClicked", EventFields.Boolean("isLiked", "New like state"))
  }
}
