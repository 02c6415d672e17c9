// Stand-in for the Grazie LLM request parameters (outside code).
package ai.grazie.model.llm.parameters

import ai.grazie.utils.json.JSONObject

data class LLMToolParametersDTO(val schema: JSONObject)

data class LLMToolDTO(val name: String, val description: String, val parameters: LLMToolParametersDTO)

data class LLMToolConfig(val tools: List<LLMToolDTO>, val parallelToolCalls: Boolean?)

data class LLMConfig(val toolConfig: LLMToolConfig?, val temperature: Double?, val reasoningEffort: String?)

/** The named parameters of an LLM request. */
sealed class LLMParameters(val fqdn: String) {
  object Temperature : LLMParameters("llm.parameters.temperature")
  object ReasoningEffort : LLMParameters("llm.parameters.reasoning-effort")
  object ParallelToolCalls : LLMParameters("llm.parameters.parallel-tool-calls")
  object Tools : LLMParameters("llm.parameters.tools")
}
