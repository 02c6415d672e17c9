package ai.grazie.code.lsp.server.features.agents.execution

/** One tool an agent ran, with its arguments and result. */
data class AgentStep(val toolName: String, val arguments: String, val result: String)

/**
 * Where an agent's run stands: the steps so far, and whether it is finished.
 */
data class AgentInteractiveExecutionData(val isFinished: Boolean, val steps: List<AgentStep> = emptyList()) {
  operator fun plus(step: AgentStep) = copy(steps = steps + step)
}
