// Stand-in for the Grazie LLM profile id (outside code).
package ai.grazie.model.llm.profile

import kotlinx.serialization.Serializable

@Serializable
data class LLMProfileID(val id: String) {
  override fun toString() = id
}
