// Stand-in for the Grazie LLM tool description (outside code).
package ai.grazie.model.llm.chat.tool

import kotlinx.serialization.Serializable

@Serializable
data class LLMTool(val name: String, val description: String, val parameters: String)
