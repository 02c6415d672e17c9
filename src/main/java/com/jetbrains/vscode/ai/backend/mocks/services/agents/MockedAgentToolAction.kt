/*
 * Runs one mocked tool-call event. It looks up the named tool, rebuilds the tool's arguments from
 * the event's serialized form, and passes them to MockedAgentExecutor.executeTool with the shared
 * interactive-data reference, the callback and an optional result delay.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.agents

import ai.grazie.code.lsp.server.features.agents.execution.AgentInteractiveExecutionData
import ai.koog.agents.core.tools.Tool
import kotlin.jvm.internal.Ref
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class MockedAgentToolAction(
  private val tools: Map<String, Tool<*, *>>,
  private val event: MockedAgentEvent,
  private val data: Ref.ObjectRef<AgentInteractiveExecutionData>,
  private val handleInteractiveData: suspend (data: AgentInteractiveExecutionData) -> Unit,
) {

  suspend operator fun invoke() {
    val event = event as MockedAgentToolCall
    val toolName = event.toolName
    val tool = tools[event.toolName]

    // An unknown tool name is logged and the event is skipped without throwing.
    if (tool == null) {
      MockedAgentExecutor.logger.error { "Unknown tool: $toolName. Skipping." }
      return
    }

    val toolArgs = ToolArgsSerializer.deserialize(toolName, event.args)
    val toolDelayMs = event.resultDelayMs
    // A null resultDelayMs stays null rather than becoming a zero duration.
    MockedAgentExecutor.executeTool(tools, data, handleInteractiveData, toolName, toolArgs, toolDelayMs?.toDuration(DurationUnit.MILLISECONDS))
  }
}
