package ai.grazie.code.lsp.server.services

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

enum class TasksChatRole(val role: String) { System("system"), User("user"), Assistant("assistant"), Tool("tool") }

/**
 * A message of a chat's history, as it is stored and sent to the model.
 */
@Serializable
sealed class TasksChatMessage {
  abstract val content: String
  abstract val role: String
}

@Serializable
@SerialName("user")
data class TasksChatUserMessage(override val content: String) : TasksChatMessage() {
  override val role get() = TasksChatRole.User.role
}

@Serializable
@SerialName("assistant")
data class TasksChatAssistantMessage(override val content: String) : TasksChatMessage() {
  override val role get() = TasksChatRole.Assistant.role
}

/** The system prompt of the chat; kept first in the history before version 3. */
@Serializable
@SerialName("systemPrompt")
data class TasksChatSystemPromptMessage(override val content: String) : TasksChatMessage() {
  override val role get() = TasksChatRole.System.role
}

/** A system message added to a request, such as context collected by agents. */
@Serializable
@SerialName("system")
data class TasksChatSystemMessage(override val content: String) : TasksChatMessage() {
  override val role get() = TasksChatRole.System.role
}

/** The model's call of the tool [name] with the arguments [content]. */
@Serializable
@SerialName("functionCall")
data class TasksChatFunctionCallMessage(val name: String, override val content: String) : TasksChatMessage() {
  override val role get() = TasksChatRole.Assistant.role
}

/** The result of the tool [name] for the model. */
@Serializable
@SerialName("functionResult")
data class TasksChatFunctionResultMessage(val name: String, override val content: String) : TasksChatMessage() {
  override val role get() = TasksChatRole.Tool.role
}
