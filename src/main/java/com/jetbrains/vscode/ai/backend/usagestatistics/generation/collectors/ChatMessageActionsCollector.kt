/*
 * Records chat message-action telemetry: each log overload sends one event from
 * ChatMessageActionsCollectorDescriptor, chosen by the type of its data argument. Only the likes
 * and context-menu-open events carry a value read from the data; the rest send no fields. A null
 * logger turns every call into a no-op.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.fus.reporting.lion3.FeatureUsageLogger
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.ChatMessageActionsCollectorDescriptor
import org.springframework.context.annotation.Lazy
import org.springframework.stereotype.Component

@Lazy
@Component
class ChatMessageActionsCollector(private val featureUsageLogger: FeatureUsageLogger?) : LspFrontendCounterUsagesCollector() {
  override val group: EventLogGroup
    get() = ChatMessageActionsCollectorDescriptor.GROUP

  /**
   * isLiked is read only when the logger is present, because the safe call skips evaluating its
   * arguments. If the logger is present and isLiked is null, the call throws NullPointerException,
   * which the catch passes on to the caller.
   */
  fun log(data: LikesClickedData) {
    try {
      featureUsageLogger?.log(
        ChatMessageActionsCollectorDescriptor.likesClickedEvent,
        data.isLiked!!
      )
    }
    catch (e: RuntimeException) {
      throw e
    }
  }
  fun log(data: AttachmentsClickedData) {
    try {
      featureUsageLogger?.log(
        ChatMessageActionsCollectorDescriptor.attachmentsClickedEvent
      )
    }
    catch (e: RuntimeException) {
      throw e
    }
  }
  /**
   * Same rule as the likes event: isOpen must be non-null whenever a logger is present, or the
   * call throws.
   */
  fun log(data: ContextMenuClickedData) {
    try {
      featureUsageLogger?.log(
        ChatMessageActionsCollectorDescriptor.contextMenuClickedEvent, data.isOpen!!
      )
    }
    catch (e: RuntimeException) {
      throw e
    }
  }
  fun log(data: ContextMenuCopyClickedData) {
    try {
      featureUsageLogger?.log(
        ChatMessageActionsCollectorDescriptor.contextMenuCopyClickedEvent
      )
    }
    catch (e: RuntimeException) {
      throw e
    }
  }
  fun log(data: ContextMenuRepromptClickedData) {
    try {
      featureUsageLogger?.log(
        ChatMessageActionsCollectorDescriptor.contextMenuRepromptClickedEvent
      )
    }
    catch (e: RuntimeException) {
      throw e
    }
  }
  fun log(data: ContextMenuAttachmentsClickedData) {
    try {
      featureUsageLogger?.log(
        ChatMessageActionsCollectorDescriptor.contextMenuAttachmentsClickedEvent
      )
    }
    catch (e: RuntimeException) {
      throw e
    }
  }
  /**
   * Singular attachment click, separate from the plural context-menu attachments event above; both
   * send no fields.
   */
  fun log(data: ContextMenuAttachmentClickedData) {
    try {
      featureUsageLogger?.log(
        ChatMessageActionsCollectorDescriptor.contextMenuAttachmentClickedEvent
      )
    }
    catch (e: RuntimeException) {
      throw e
    }
  }
}
