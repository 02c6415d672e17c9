/*
 * Declares a counter group for LLM tool calls in chat and registers one event recording chat mode,
 * tool name and whether the call succeeded. The tool name field is built from a fixed list of tool
 * descriptor names. That list must exist before the event registers, and the companion's
 * declaration order ensures this.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors

import ai.grazie.code.lsp.server.services.llmTools.FindReferencesTool
import ai.grazie.code.lsp.server.services.llmTools.GetCurrentCodeTool
import ai.grazie.code.lsp.server.services.llmTools.GetFileTool
import ai.grazie.code.lsp.server.services.llmTools.GetObjectTool
import ai.grazie.code.lsp.server.services.llmTools.ListOpenedFilesTool
import ai.grazie.code.lsp.server.services.llmTools.ListVisibleFilesTool

import com.jetbrains.fus.reporting.schema.EventFields
import com.jetbrains.fus.reporting.schema.EventId3
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.CollectorPurpose
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.GeneratedCounterUsagesCollectorDescriptor

class LLMToolsUsagesCollectorDescriptor : GeneratedCounterUsagesCollectorDescriptor {
    companion object {
        val GROUP = EventLogGroup("vscai.chat.tools", 2, EventLogGroup.Type.COUNTER)

        /**
         * Six names read from each tool's descriptor; a tool left out here is not among the
         * field's allowed values.
         */
        private val allowedToolNames = listOf(
            GetFileTool.descriptor.name,
            GetCurrentCodeTool.descriptor.name,
            GetObjectTool.descriptor.name,
            FindReferencesTool.descriptor.name,
            ListOpenedFilesTool.descriptor.name,
            ListVisibleFilesTool.descriptor.name,
        )

        /**
         * The three fields give EventId3 its types in order: ChatMode, String, Boolean.
         */
        val llmToolCalledEvent: EventId3<ChatMode, String, Boolean> = GROUP.registerEvent(
            "llmToolCalled",
            EventFields.Enum("chatMode", ChatMode::class.java, "Chat mode"),
            EventFields.String("toolName", allowedToolNames, "LLM tool name"),
            EventFields.Boolean("success", "Was the call successful or not")
        )
    }

    override val group: EventLogGroup get() = GROUP
    override val purpose = CollectorPurpose.AiKtBackend
}
