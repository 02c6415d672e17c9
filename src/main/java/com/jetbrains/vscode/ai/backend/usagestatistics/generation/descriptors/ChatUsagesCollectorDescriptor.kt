/*
 * Describes the counter event group "vscai.chat" (version 8), which has three vararg events: a
 * message sent, a response session finished and a chat mode change. Each event's fields come from
 * a FieldListDescription subclass whose constructor is passed to registerEvent. A data class and a
 * logging function share that event's id through their annotations. The logging functions fill the
 * options object inside logVararg, turn raw durations and attachment counts into bucket labels,
 * and require some arguments to be non-null. A top-level extension maps the chat service's mode
 * onto the reported enum.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors

import com.jetbrains.fus.reporting.lion3.FeatureUsageLogger
import com.jetbrains.fus.reporting.schema.EventFields
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.fus.reporting.schema.FieldListDescription
import com.jetbrains.fus.reporting.schema.VarargEventId
import com.jetbrains.vscode.ai.backend.usagestatistics.RoundedInt
import com.jetbrains.vscode.ai.backend.usagestatistics.StatisticsUtils
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.CollectorPurpose
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.GeneratedCounterUsagesCollectorDescriptor
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.StatisticsCustomDto
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.StatisticsCustomLoggingHandler

class ChatUsagesCollectorDescriptor : GeneratedCounterUsagesCollectorDescriptor {
    companion object {
        const val GROUP_ID = "vscai.chat"

        /**
         * Allowed values for the modelId field of messageSent. A model id that is not in this list
         * is not an allowed value, so a new model needs an entry here.
         */
        private val knownLLMModels = listOf(
            // Anthropic
            "anthropic-claude-3-haiku",
            "anthropic-claude-3-opus",
            "anthropic-claude-3-sonnet",
            "anthropic-claude-3.5-haiku",
            "anthropic-claude-3.5-sonnet",
            "anthropic-claude-3.7-sonnet",
            "anthropic-claude-4.1-opus",
            "anthropic-claude-4-5-sonnet",
            "anthropic-claude-4-5-haiku",
            "anthropic-claude-4-5-opus",

            // Google
            "google-chat-gemini-flash-1.5",
            "google-chat-gemini-flash-2.0",
            "google-chat-gemini-flash-2.5",
            "google-chat-gemini-flash-lite-2.0",
            "google-chat-gemini-pro-1.5",
            "google-chat-gemini-pro-2.5",
            "google-gemini-3-0",
            "google-gemini-3-0-pro",

            // OpenAI
            "openai-chat-gpt",
            "openai-gpt-4",
            "openai-gpt-4-turbo",
            "openai-gpt-4o",
            "openai-gpt-4o-mini",
            "openai-gpt4.1",
            "openai-gpt4.1-mini",
            "openai-gpt4.1-nano",
            "openai-gpt-5",
            "openai-gpt-5-mini",
            "openai-gpt-5-nano",
            "openai-gpt-5-1",

            // xAI
            "xai-grok-4"
        )

        /**
         * Allowed values of responseDurationBucket. Every label that toResponseTimeBucket can
         * return must appear in this list, so the two have to be edited together.
         */
        private val responseTimeBuckets = listOf("1s", "3s", "5s", "10s", "20s", "30s", "1m", "2m+")

        /**
         * Returns the label of the first bucket whose inclusive upper bound is at least the
         * duration. For example, 1000 gives "1s" and 1001 gives "3s". A duration of 2500 falls in
         * 1001..3000 and yields "3s", while 75000 yields "2m+".
         */
        private fun toResponseTimeBucket(timeMs: Int): String {
            return when (timeMs) {
                in 0..1000 -> "1s"
                in 1001..3000 -> "3s"
                in 3001..5000 -> "5s"
                in 5001..10000 -> "10s"
                in 10001..20000 -> "20s"
                in 20001..30000 -> "30s"
                in 30001..60000 -> "1m"
                in 60001..Int.MAX_VALUE -> "2m+"
                // negative durations fall into the last bucket as well
                else -> "2m+"
            }
        }

        /**
         * Turns an attachment count into a step name through StatisticsUtils, using the listed
         * step boundaries. The result is a string because contextAttachmentsNumber is a string
         * field checked against the "count" regexp reference, not an int field.
         */
        private fun toAttachmentCountBucket(count: Int): String = StatisticsUtils.getCountingStepName(
            count,
            listOf(0, 1, 2, 3, 5, 10, 20, 50, 100, 250, 500, 1000, 2000, 5000, 10000)
        )


        val GROUP = EventLogGroup(GROUP_ID, 8, EventLogGroup.Type.COUNTER)

        /**
         * The constructor reference tells the group how to build the options object. That object's
         * delegated properties are the event's fields, and logVararg assigns them.
         */
        val messageSentEvent = GROUP.registerEvent(
            "messageSent",
            ::MessageSentOptions
        )

        val responseSessionFinishedEvent = GROUP.registerEvent(
            "responseSessionFinished",
            ::MessageResponseSessionFinishedOptions
        )

        val chatModeUpdatedEvent = GROUP.registerEvent(
            "chatModeUpdated",
            ::ChatModeUpdateOptions
        )

        class MessageSentOptions : FieldListDescription() {
            var chatMode by field(EventFields.Enum("chatMode", ChatMode::class.java, "Chat mode"))

            var modelId by field(EventFields.String("modelId", knownLLMModels, "LLM model ID"))

            var codebaseMode by field(EventFields.Boolean("codebaseMode", "Is in Codebase checkbox ticked"))

            var hasCurrentFileContext by field(EventFields.Boolean("hasCurrentFileContext", "Is current file context attached"))

            var hasSelection by field(EventFields.Boolean("hasSelection", "Is current file selection context attached"))

            var contextAttachmentsNumber by field(EventFields.StringValidatedByRegexp("contextAttachmentsNumber", "count", "Total number of context attachments"))

            var autoRunCommand by field(EventFields.Boolean("autoRunCommand", "Is Auto-run command checkbox ticked"))
        }

        /**
         * Fields of responseSessionFinished. The handler copies errorSource and errorCode from
         * nullable arguments, so a session without an error can leave both fields null.
         */
        class MessageResponseSessionFinishedOptions : FieldListDescription() {
            var chatMode by field(EventFields.Enum("chatMode", ChatMode::class.java, "Chat mode"))

            var responseDurationBucket by field(EventFields.String("responseDurationBucket", responseTimeBuckets, "Response duration in s"))

            var resultKind by field(EventFields.Enum("resultKind", ResponseSessionResultKind::class.java, "Result kind"))

            var responseLength by field(EventFields.RoundedInt("responseLength", "Response length in symbols (rounded to the next power of 2)"))

            var errorSource by field(EventFields.Enum("errorSource", ErrorSource::class.java, "Error source"))
            var errorCode by field(EventFields.Int("errorCode", "Error code"))
        }

        class ChatModeUpdateOptions : FieldListDescription() {
            var newChatMode by field(EventFields.Enum("newChatMode", ChatMode::class.java, "New chat mode"))

            var oldChatMode by field(EventFields.Enum("oldChatMode", ChatMode::class.java, "Old chat mode"))

            var changeForcedByLlm by field(EventFields.Boolean("changeForcedByLlm", "Change forced by LLM"))
        }

        /**
         * Payload shape for messageSent, tied to that event by the annotation's eventId. Its
         * properties match the parameters of logMessageSent that follow the logger, in the same
         * order and with the same types.
         */
        @StatisticsCustomDto(eventId = "messageSent")
        data class MessageSentData(
            val chatMode: ChatMode?,
            val llmModelId: String?,
            val isCodebaseModeEnabled: Boolean?,
            val hasCurrentFileContext: Boolean?,
            val hasCurrentFileSelectionContext: Boolean?,
            val contextAttachmentsNumber: Int?,
            val isAutoRunCommandEnabled: Boolean?
        )

        /**
         * Logs messageSent. When the logger is null, the block is skipped: nothing is logged and
         * no argument is checked. Otherwise chatMode must be non-null, or the !! throws a
         * NullPointerException. The attachment count is bucketed and stays null when null, and the
         * other values pass through unchanged.
         */
        @StatisticsCustomLoggingHandler(eventId = "messageSent")
        fun logMessageSent(
            featureUsageLogger: FeatureUsageLogger?,
            chatMode: ChatMode?,
            llmModelId: String?,
            isCodebaseModeEnabled: Boolean?,
            hasCurrentFileContext: Boolean?,
            hasCurrentFileSelectionContext: Boolean?,
            contextAttachmentsNumber: Int?,
            isAutoRunCommandEnabled: Boolean?
        ) {
            featureUsageLogger?.logVararg(messageSentEvent) {
                this.chatMode = chatMode!!
                modelId = llmModelId
                codebaseMode = isCodebaseModeEnabled
                this.hasCurrentFileContext = hasCurrentFileContext
                hasSelection = hasCurrentFileSelectionContext
                this.contextAttachmentsNumber = contextAttachmentsNumber?.let { toAttachmentCountBucket(it) }
                autoRunCommand = isAutoRunCommandEnabled
            }
        }

        @StatisticsCustomDto(eventId = "responseSessionFinished")
        data class ResponseSessionFinishedData(
            val chatMode: ChatMode?,
            val resultKind: ResponseSessionResultKind?,
            val durationMs: Int?,
            val responseLength: Int?,
            val errorSource: ErrorSource?,
            val errorCode: Int?
        )

        /**
         * Logs responseSessionFinished. With a non-null logger, chatMode, durationMs and
         * resultKind must be non-null, or a NullPointerException is thrown, while responseLength,
         * errorSource and errorCode may be null. The duration is bucketed before logging, so 4200
         * ms is reported as "5s".
         */
        @StatisticsCustomLoggingHandler(eventId = "responseSessionFinished")
        fun logResponseSessionFinished(
            featureUsageLogger: FeatureUsageLogger?,
            chatMode: ChatMode?,
            resultKind: ResponseSessionResultKind?,
            durationMs: Int?,
            responseLength: Int?,
            errorSource: ErrorSource?,
            errorCode: Int?
        ) {
            featureUsageLogger?.logVararg(responseSessionFinishedEvent) {
                this.chatMode = chatMode!!
                responseDurationBucket = toResponseTimeBucket(durationMs!!)
                this.resultKind = resultKind!!
                this.responseLength = responseLength
                this.errorSource = errorSource
                this.errorCode = errorCode
            }
        }

        /**
         * Unlike the other payload classes, its properties are var. They mirror the parameters of
         * logChatModeUpdated in the same order.
         */
        @StatisticsCustomDto(eventId = "chatModeUpdated")
        data class ChatModeUpdatedData(
            var newChatMode: ChatMode?,
            var oldChatMode: ChatMode?,
            var changeForcedByLlm: Boolean?,
        )

        /**
         * Logs chatModeUpdated. When the logger is present, both modes must be non-null. A null
         * changeForcedByLlm is logged as false, so it cannot be told apart from an explicit false.
         */
        @StatisticsCustomLoggingHandler(eventId = "chatModeUpdated")
        fun logChatModeUpdated(
            featureUsageLogger: FeatureUsageLogger?,
            newChatMode: ChatMode?,
            oldChatMode: ChatMode?,
            changeForcedByLlm: Boolean?
        ) {
            featureUsageLogger?.logVararg(chatModeUpdatedEvent) {
                this.newChatMode = newChatMode!!
                this.oldChatMode = oldChatMode!!
                this.changeForcedByLlm = changeForcedByLlm ?: false
            }
        }
    }

    override val group: EventLogGroup
        get() = GROUP

    override val purpose = CollectorPurpose.AiNodeJs
}

/**
 * Converts the chat service's mode into the enum that these events report. The when is used as an
 * expression with no else branch, so every service mode needs its own case here.
 */
fun com.jetbrains.vscode.ai.backend.services.chat.ChatMode.toFusChatMode(): ChatMode {
  return when (this) {
    com.jetbrains.vscode.ai.backend.services.chat.ChatMode.Chat -> ChatMode.CHAT
    com.jetbrains.vscode.ai.backend.services.chat.ChatMode.Edit -> ChatMode.EDIT
    com.jetbrains.vscode.ai.backend.services.chat.ChatMode.Agent -> ChatMode.AGENT
  }
}
