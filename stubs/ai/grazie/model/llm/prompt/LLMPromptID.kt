// Stand-in for the Grazie prompt id (outside code).
package ai.grazie.model.llm.prompt

data class LLMPromptID(val id: String) {
  override fun toString() = id
}
