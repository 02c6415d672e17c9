/*
 * Answers one user message of a chat. It loads the chat, reports a mode change, and stores the
 * user message with the mode and profile before asking the model. In Agent mode it collects extra
 * context. It builds the system messages, then streams each round of the model's text to the
 * client, running the tools the model calls between rounds. The returned text is stored as one
 * assistant message. The tool calls and results live only in a local history and are not stored,
 * though that history is used for the title. Any failure inside processRequest goes through
 * withStreamingErrorHandling.
 */
package ai.grazie.code.lsp.server.services.chat

import ai.grazie.code.lsp.server.features.LLMToolResultNotificationParams
import ai.grazie.code.lsp.server.features.stringStreamToClient
import ai.grazie.code.lsp.server.features.withStreamingErrorHandling
import ai.grazie.code.lsp.server.services.TasksChatAssistantMessage
import ai.grazie.code.lsp.server.services.TasksChatFunctionCallMessage
import ai.grazie.code.lsp.server.services.TasksChatFunctionResultMessage
import ai.grazie.code.lsp.server.services.TasksChatMessage
import ai.grazie.code.lsp.server.services.TasksChatSystemMessage
import ai.grazie.code.lsp.server.services.TasksChatUserMessage
import ai.grazie.code.lsp.server.services.llmTools.LLMTool
import ai.grazie.code.lsp.server.services.llmTools.LLMToolExecutionContext
import ai.grazie.code.lsp.server.services.llmTools.LLMToolExecutionResultProcessor
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamFunctionCall
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.mpp.LoggerFactory
import com.jetbrains.vscode.ai.backend.VsCodeAiLanguageClient
import com.jetbrains.vscode.ai.backend.repositories.chats.ChatsRepository
import com.jetbrains.vscode.ai.backend.services.chat.CHAT_PREFIX
import com.jetbrains.vscode.ai.backend.services.chat.ChatLlmApiClient
import com.jetbrains.vscode.ai.backend.services.chat.ChatMode
import com.jetbrains.vscode.ai.backend.services.chat.VsCodeLLMConfig
import com.jetbrains.vscode.ai.backend.services.chat.VsCodeLLMToolConfig
import com.jetbrains.vscode.ai.backend.services.models.HIGH_REASONING_EFFORTS_LLM_MODELS_IDS
import java.util.UUID
import kotlinx.coroutines.flow.flow

/** The notification method of the chat's answer stream. */
const val CHAT_STREAMING_METHOD = "$CHAT_PREFIX/messageChunk"

/**
 * The prompt id under which every round of the chat is sent.
 */
private val CHAT_PROMPT = LLMPromptID("vscode-chat")

/**
 * Answers one user message: the chat's history with the new message goes to the model, its text
 * streams to the client, the tools it calls run and their results go back to it until it answers
 * with text; then the answer is stored, and an unnamed chat gets a title.
 */
class UserRequestProcessor(
  private val chatId: UUID,
  private val requestId: UUID,
  private val message: String,
  private val chatMode: ChatMode,
  private val additionalSystemMessages: List<String>,
  private val profile: ChatLLMProfile,
  private val client: VsCodeAiLanguageClient,
  private val repository: ChatsRepository,
  private val llmClient: ChatLlmApiClient,
  private val tools: List<LLMTool>,
  private val toolResultProcessors: List<LLMToolExecutionResultProcessor>,
  private val onChatModeChanged: (ChatMode, ChatMode) -> Unit,
  private val onTitleNeeded: (UUID, LLMChat) -> Unit,
  private val collectContextViaAgents: suspend (String, Boolean, Boolean, UUID, UUID) -> List<TasksChatSystemMessage>,
) {
  suspend fun processRequest() {
    // Gets the request id and the streaming method, so an error here, a missing chat included, is
    // handled for this request's stream.
    withStreamingErrorHandling(logger, client, "ChatService.SendMessage", requestId, CHAT_STREAMING_METHOD) {
      // Throws IllegalStateException when the repository has no chat with this id.
      val chat = repository.get(chatId) ?: error("Chat $chatId not found")
      // Runs only when a stored mode exists and differs from the requested one, with the old mode
      // first. A chat with no mode yet does not trigger it.
      chat.mode?.takeIf { it != chatMode }?.let { onChatModeChanged(it, chatMode) }
      val userMessage = TasksChatUserMessage(message)
      // The user message is stored before the model is asked, so it stays in the chat even if the
      // answer fails.
      repository.apply(chatId) { it.appendMessages(userMessage).setMode(chatMode).setLastUsedProfile(profile.profileId.id) }
      val context = if (chatMode == ChatMode.Agent) {
        // Context collection runs only in Agent mode; every other mode adds no context messages.
        collectContextViaAgents(requestId.toString(), true, false, chatId, requestId)
      } else {
        emptyList()
      }
      // The caller's additional messages come first, then the agent context. Both are sent each
      // round but never stored.
      val system = additionalSystemMessages.map(::TasksChatSystemMessage) + context
      // chat was read before the user message was stored, so its history lacks that message and it
      // is added here.
      val history = (chat.history + userMessage).toMutableList()
      // Error handling is turned off here because the enclosing withStreamingErrorHandling already
      // covers failures.
      val answer = answerStream(system, history).stringStreamToClient(requestId.toString(), CHAT_STREAMING_METHOD, client, withErrorHandling = false)
      val assistantMessage = TasksChatAssistantMessage(answer)
      repository.apply(chatId) { it.appendMessages(assistantMessage) }
      // The title is built from the local history, tool rounds included, plus the answer, and only
      // for a chat with no name.
      if (chat.chatName == null) onTitleNeeded(chatId, (history + assistantMessage).toLLMChat())
    }
  }

  /** The text of the model's answers, round after round while it calls tools. */
  private fun answerStream(system: List<TasksChatMessage>, history: MutableList<TasksChatMessage>) = flow {
    // Each round sends the full system messages and history again, and the flow ends in the first
    // round that has no function call.
    while (true) {
      // If a round carries more than one function call, this keeps only the last one.
      var call: LLMStreamFunctionCall? = null
      val text = StringBuilder()
      val stream = llmClient.chat(CHAT_PROMPT, profile, system + history, config()) ?: error("The model gave no answer")
      stream.collect { data ->
        when (data) {
          is LLMStreamText -> text.append(data.content).also { emit(data.content) }
          is LLMStreamFunctionCall -> call = data
        }
      }
      val functionCall = call ?: break
      // Text the model wrote before its call is kept so the next round sees it; an empty buffer
      // adds no message.
      if (text.isNotEmpty()) history += TasksChatAssistantMessage(text.toString())
      history += TasksChatFunctionCallMessage(functionCall.name, functionCall.content)
      // The tool result becomes the last history message of the round. It is error text when the
      // tool is unknown or fails.
      history += TasksChatFunctionResultMessage(functionCall.name, runTool(functionCall))
    }
  }

  private suspend fun runTool(call: LLMStreamFunctionCall): String {
    // The first tool whose descriptor name matches is used. An unknown name returns error text to
    // the model instead of throwing, so the loop keeps going.
    val tool = tools.firstOrNull { it.descriptor.name == call.name }
      ?: return "Error: there is no tool ${call.name}".also { logger.warning { it } }
    val context = LLMToolExecutionContext(chatMode, client, requestId.toString(), chatId.toString())
    val result = tool.execute(context, call.content)
    // Processors run in list order after execution and before the client is told the result.
    toolResultProcessors.forEach { it.process(tool, context, result) }
    client.sendLlmFunctionNotification(
      LLMToolResultNotificationParams(requestId.toString(), chatId.toString(), call.name, result.content),
    )
    return result.content
  }

  // Built anew each round. Tools are offered one call at a time, and reasoning effort is set to
  // "high" only for the listed model ids, otherwise null.
  private fun config() = VsCodeLLMConfig(
    tools = VsCodeLLMToolConfig(tools, parallelToolCalls = false),
    reasoningEffort = if (profile.profileId.id in HIGH_REASONING_EFFORTS_LLM_MODELS_IDS) "high" else null,
  )

  private companion object {
    // qualifiedName is non-null for a named class like this one, so the !! cannot throw.
    val logger = LoggerFactory.create(UserRequestProcessor::class.qualifiedName!!)
  }
}
