// Stand-in for the Grazie LLM answer stream (outside code): pieces of text and tool calls.
package ai.grazie.model.llm.data.stream

sealed class LLMStreamData {
  abstract val content: String
}

data class LLMStreamText(override val content: String) : LLMStreamData()

/** The model asks to run the tool [name] with the arguments [content]. */
data class LLMStreamFunctionCall(val name: String, override val content: String) : LLMStreamData()
