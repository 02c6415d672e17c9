/*
 * Converts stored chat history into the model library's chat form. toMessages returns a builder
 * block without running it, and toLLMChat runs a block on a fresh builder and copies out its
 * messages. For a profile whose model takes only one system message, the contents of all system
 * messages are joined with blank lines into one system message placed first, and the originals are
 * skipped. For example, [System A, User U, SystemPrompt B] becomes system "A\n\nB", then user U.
 */
package ai.grazie.code.lsp.server.services.chat

import ai.grazie.code.lsp.server.services.TasksChatAssistantMessage
import ai.grazie.code.lsp.server.services.TasksChatFunctionCallMessage
import ai.grazie.code.lsp.server.services.TasksChatFunctionResultMessage
import ai.grazie.code.lsp.server.services.TasksChatMessage
import ai.grazie.code.lsp.server.services.TasksChatSystemMessage
import ai.grazie.code.lsp.server.services.TasksChatSystemPromptMessage
import ai.grazie.code.lsp.server.services.TasksChatUserMessage
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatBuilder
import ai.grazie.model.llm.profile.LLMProfileID
import com.jetbrains.vscode.ai.backend.services.models.supportsMultipleSystemMessages

/** The model a chat request goes to. */
data class ChatLLMProfile(val profileId: LLMProfileID)

/**
 * A null profile means system messages are never joined, so each one stays at its place in the
 * history.
 */
fun List<TasksChatMessage>.toLLMChat(): LLMChat = toMessages(null).toLLMChat()

fun (LLMChatBuilder.() -> Unit).toLLMChat(): LLMChat = LLMChat(LLMChatBuilder().apply(this).messages.toList())

/**
 * The messages for the model of [profile]; for a model that takes one system message, the system
 * messages are joined into the first.
 */
fun List<TasksChatMessage>.toMessages(profile: ChatLLMProfile?): LLMChatBuilder.() -> Unit = {
  val joinSystem = profile != null && !supportsMultipleSystemMessages(profile.profileId.id)
  val system = filter { it is TasksChatSystemMessage || it is TasksChatSystemPromptMessage }
  if (joinSystem && system.isNotEmpty()) system(system.joinToString("\n\n") { it.content })
  for (message in this@toMessages) {
    // Because TasksChatMessage is sealed, adding a new subclass leaves this when non-exhaustive,
    // and it will not compile until the new case is handled.
    when (message) {
      is TasksChatSystemMessage, is TasksChatSystemPromptMessage -> if (!joinSystem) system(message.content)
      is TasksChatUserMessage -> user(message.content)
      is TasksChatAssistantMessage -> assistant(message.content)
      is TasksChatFunctionCallMessage -> toolCall(message.name, message.content)
      is TasksChatFunctionResultMessage -> toolResult(message.name, message.content)
    }
  }
}
