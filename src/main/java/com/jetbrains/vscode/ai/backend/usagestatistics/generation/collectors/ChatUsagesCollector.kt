/*
 * A lazily created Spring component that turns chat event data objects into calls on the chat
 * descriptor's log functions. Each data class calls log(this) from logByCollector, which selects
 * the matching overload here. The logger and every field go to the descriptor unchanged, nulls
 * included.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.fus.reporting.lion3.FeatureUsageLogger
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.ChatUsagesCollectorDescriptor
import org.springframework.context.annotation.Lazy
import org.springframework.stereotype.Component

/**
 * Collector for the group 'chat'. Logs the following events:
 *
 * messageSent, responseSessionFinished, chatModeUpdated
 *
 */
@Lazy
@Component
class ChatUsagesCollector(
    private val featureUsageLogger: FeatureUsageLogger?
) : LspFrontendCounterUsagesCollector() {

    /**
     * Reads the descriptor's GROUP on each access instead of storing its own copy.
     */
    override val group: EventLogGroup get() = ChatUsagesCollectorDescriptor.GROUP

    /**
     * The arguments are positional, so their order must match the parameter order of
     * logMessageSent. Swapping two values of the same type would still compile.
     */
    fun log(data: MessageSentData) =
        ChatUsagesCollectorDescriptor.logMessageSent(
            featureUsageLogger,
            data.chatMode,
            data.llmModelId,
            data.isCodebaseModeEnabled,
            data.hasCurrentFileContext,
            data.hasCurrentFileSelectionContext,
            data.contextAttachmentsNumber,
            data.isAutoRunCommandEnabled
        )

    /**
     * This follows the same positional rule against logResponseSessionFinished. The error source
     * and code are passed even when they are null.
     */
    fun log(data: ResponseSessionFinishedData) =
        ChatUsagesCollectorDescriptor.logResponseSessionFinished(
            featureUsageLogger,
            data.chatMode,
            data.resultKind,
            data.durationMs,
            data.responseLength,
            data.errorSource,
            data.errorCode
        )

    /**
     * The new mode is passed before the old one, matching the parameter order of
     * logChatModeUpdated.
     */
    fun log(data: ChatModeUpdatedData) =
        ChatUsagesCollectorDescriptor.logChatModeUpdated(
            featureUsageLogger,
            data.newChatMode,
            data.oldChatMode,
            data.changeForcedByLlm
        )
}
