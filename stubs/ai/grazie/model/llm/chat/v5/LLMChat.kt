// Stand-in for the Grazie LLM chat model (outside code): a chat is its list of messages.
package ai.grazie.model.llm.chat.v5

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class LLMChatMessage {
  abstract val content: String
}

@Serializable
@SerialName("system_message")
data class LLMChatSystemMessage(override val content: String) : LLMChatMessage()

@Serializable
@SerialName("user_message")
data class LLMChatUserMessage(override val content: String) : LLMChatMessage()

@Serializable
@SerialName("assistant_message_text")
data class LLMChatAssistantMessageText(override val content: String, val thoughtSignature: String? = null) : LLMChatMessage()

/** The model's call of a tool, with the arguments as [content]. */
@Serializable
@SerialName("assistant_message_tool")
data class LLMChatAssistantMessageTool(val name: String, override val content: String) : LLMChatMessage()

/** A tool's result for the model. */
@Serializable
@SerialName("tool_message")
data class LLMChatToolMessage(val name: String, override val content: String) : LLMChatMessage()

@Serializable
data class LLMChat(val messages: List<LLMChatMessage>) {
  constructor(message: LLMChatMessage) : this(listOf(message))

  operator fun plus(other: LLMChat) = LLMChat(messages + other.messages)
}

/** Builds the messages of a chat in order. */
class LLMChatBuilder {
  val messages = mutableListOf<LLMChatMessage>()

  fun system(content: String) { messages += LLMChatSystemMessage(content) }
  fun user(content: String) { messages += LLMChatUserMessage(content) }
  fun assistant(content: String) { messages += LLMChatAssistantMessageText(content) }
  fun toolCall(name: String, arguments: String) { messages += LLMChatAssistantMessageTool(name, arguments) }
  fun toolResult(name: String, result: String) { messages += LLMChatToolMessage(name, result) }
}
