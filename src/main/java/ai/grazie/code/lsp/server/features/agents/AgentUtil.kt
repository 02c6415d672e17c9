package ai.grazie.code.lsp.server.features.agents

import ai.grazie.code.lsp.server.features.agents.execution.AgentInteractiveExecutionData
import kotlinx.coroutines.flow.Flow

/** An agent's state as text for the chat. */
data class AgentStateUpdate(val result: String)

object AgentUtil {
  /** The agent's steps, each tool with its arguments and result, as plain text or markdown. */
  fun toAgentStateUpdate(interactiveExecutionData: AgentInteractiveExecutionData, isChat: Boolean, markdown: Boolean): AgentStateUpdate {
    val steps = interactiveExecutionData.steps.joinToString("\n") { step ->
      if (markdown) "- `${step.toolName}(${step.arguments})`:\n```\n${step.result}\n```" else "${step.toolName}(${step.arguments}): ${step.result}"
    }
    val status = if (interactiveExecutionData.isFinished) "finished" else "running"
    return AgentStateUpdate(if (isChat) steps else "Agent $status\n$steps")
  }
}

/** Runs an agent on a request; its state is emitted after each step, the last one finished. */
interface AgentRunner {
  fun run(request: String, workingDirectory: String): Flow<AgentInteractiveExecutionData>
}
