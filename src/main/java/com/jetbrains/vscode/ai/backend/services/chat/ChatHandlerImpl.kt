/*
 * Serves the client's chat requests. sendMessage makes sure the chat exists, then builds a
 * UserRequestProcessor with the tools, the result processors and three callbacks into this class,
 * and starts it cancellably under a new request id, returning both ids while the answer is still
 * being produced. The other operations read or change ChatsRepository directly and return
 * completed futures, and fixPatch and title generation run on this class's own coroutine scope.
 * Agent context is gathered only when an AgentRunner bean is present.
 */
package com.jetbrains.vscode.ai.backend.services.chat

import ai.grazie.code.lsp.server.features.CancellableCoroutineManager
import ai.grazie.code.lsp.server.features.ChangeTitleNotificationParams
import ai.grazie.code.lsp.server.features.agents.AgentRunner
import ai.grazie.code.lsp.server.features.agents.AgentUtil
import ai.grazie.code.lsp.server.features.agents.execution.AgentInteractiveExecutionData
import ai.grazie.code.lsp.server.services.LanguageClientProvider
import ai.grazie.code.lsp.server.services.TasksChatMessage
import ai.grazie.code.lsp.server.services.TasksChatSystemMessage
import ai.grazie.code.lsp.server.services.TasksChatUserMessage
import ai.grazie.code.lsp.server.services.VsCodeAiWorkspaceService
import ai.grazie.code.lsp.server.services.chat.ChatLLMProfile
import ai.grazie.code.lsp.server.services.chat.UserRequestProcessor
import ai.grazie.code.lsp.server.services.getFixPatch
import ai.grazie.code.lsp.server.services.llmTools.FindReferencesTool
import ai.grazie.code.lsp.server.services.llmTools.GetCurrentCodeTool
import ai.grazie.code.lsp.server.services.llmTools.GetFileTool
import ai.grazie.code.lsp.server.services.llmTools.GetObjectTool
import ai.grazie.code.lsp.server.services.llmTools.LLMToolExecutionResultProcessor
import ai.grazie.code.lsp.server.services.llmTools.ListOpenedFilesTool
import ai.grazie.code.lsp.server.services.llmTools.ListVisibleFilesTool
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.task.data.TaskStreamText
import com.jetbrains.vscode.ai.backend.repositories.chats.ChatNotFoundException
import com.jetbrains.vscode.ai.backend.repositories.chats.ChatsRepository
import com.jetbrains.vscode.ai.backend.repositories.chats.LspChat
import com.jetbrains.vscode.ai.backend.services.models.ChatModelsDefaultsGetter
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors.ChatModeUpdatedData
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors.ChatUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.toFusChatMode
import java.net.URI
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.logging.Level
import java.util.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import org.springframework.context.annotation.Lazy
import org.springframework.stereotype.Component

/**
 * The chats: answers to messages, streamed on `chat/messageChunk`, and the store of the chats.
 */
@Component
class ChatHandlerImpl(
  private val chatsRepository: ChatsRepository,
  private val chatLlmApiClient: ChatLlmApiClient,
  private val chatTitleGenerator: ChatTitleGenerator,
  private val languageClientProvider: LanguageClientProvider,
  private val chatModelsDefaultsGetter: ChatModelsDefaultsGetter,
  private val toolResultProcessors: List<LLMToolExecutionResultProcessor>,
  @Lazy private val chatUsagesCollector: ChatUsagesCollector,
  private val workspaceService: VsCodeAiWorkspaceService,
  private val agentRunner: AgentRunner? = null,
) : ChatHandler {
  /**
   * With a SupervisorJob, one failed child, such as a title or patch job, does not cancel the
   * others.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  /**
   * The same fixed tool list goes to every request processor.
   */
  private val tools = listOf(GetFileTool, GetObjectTool, GetCurrentCodeTool, FindReferencesTool, ListOpenedFilesTool, ListVisibleFilesTool)

  override fun sendMessage(params: ChatSendMessageParams): CompletableFuture<StreamingResponseWithChatId> {
    // LSP4J's Gson leaves the fields a client omits null, whatever their Kotlin defaults.
    val chatMode: ChatMode = params.chatMode ?: ChatMode.Chat
    // A missing chatId starts a new chat; a malformed one makes UUID.fromString throw
    // IllegalArgumentException before anything is stored.
    val chatId = params.chatId?.let(UUID::fromString) ?: UUID.randomUUID()
    // An id that the repository does not know yet is stored as a new chat under that same id, so
    // the client may choose the id of a new chat.
    if (chatsRepository.get(chatId) == null) chatsRepository.add(LspChat.create(chatId))
    val requestId = UUID.randomUUID()
    // The three function references let the processor record mode changes, start title generation
    // and fetch agent context without holding this class.
    val processor = UserRequestProcessor(
      chatId, requestId, params.message, chatMode, params.additionalSystemMessages.orEmpty(),
      profile(params.modelId, chatMode), languageClientProvider.client, chatsRepository, chatLlmApiClient, tools,
      toolResultProcessors, ::logChatModeUpdated, ::startGenerateAndSetTitle, ::collectContextViaAgents,
    )
    // The coroutine is keyed by the same request id that is returned to the client.
    CancellableCoroutineManager.launchCancellable(requestId) { processor.processRequest() }
    return CompletableFuture.completedFuture(StreamingResponseWithChatId(requestId.toString(), chatId.toString()))
  }

  override fun getChatHistory(params: ChatHistoryParams): CompletableFuture<ChatHistoryResult> {
    // A missing chat throws ChatNotFoundException instead of returning an empty history; each
    // message is encoded as its own JSON string with the TasksChatMessage serializer.
    val chat = chatsRepository.get(UUID.fromString(params.chatId)) ?: throw ChatNotFoundException(UUID.fromString(params.chatId))
    return CompletableFuture.completedFuture(ChatHistoryResult(chat.history.map { json.encodeToString(TasksChatMessage.serializer(), it) }))
  }

  override fun deleteChat(params: ChatDeleteParams): CompletableFuture<ChatDeleteResult> =
    CompletableFuture.completedFuture(ChatDeleteResult(chatsRepository.remove(UUID.fromString(params.chatId))))

  /**
   * Chats without a name are listed as DEFAULT_CHAT_NAME; associate keeps the last entry if an id
   * repeats.
   */
  override fun getAllChatIdsAndNames(): CompletableFuture<ChatIdsAndNamesResult> = CompletableFuture.completedFuture(
    ChatIdsAndNamesResult(chatsRepository.chats.associate { it.id.toString() to (it.chatName ?: DEFAULT_CHAT_NAME) })
  )

  /**
   * Always reports true, whatever apply did with the id.
   */
  override fun renameChat(params: ChatRenameParams): CompletableFuture<ChatRenameResult> {
    chatsRepository.apply(UUID.fromString(params.chatId)) { it.rename(params.newName) }
    return CompletableFuture.completedFuture(ChatRenameResult(true))
  }

  override fun duplicateChat(params: ChatDuplicateParams): CompletableFuture<ChatDuplicateResult> {
    // Only a copy that duplicate returns is added; null gives success false and no id.
    val copy = chatsRepository.duplicate(UUID.fromString(params.chatId))?.also { chatsRepository.add(it) }
    return CompletableFuture.completedFuture(ChatDuplicateResult(copy != null, copy?.id?.toString()))
  }

  override fun setOption(params: ChatSetOptionParams): CompletableFuture<ChatSetOptionResult> {
    val value = params.value
    // A null value removes the key instead of storing it, so a client clears an option by sending
    // no value.
    chatsRepository.apply(UUID.fromString(params.chatId)) { if (value == null) it.dropOption(params.key) else it.setOption(params.key, value) }
    return CompletableFuture.completedFuture(ChatSetOptionResult(true))
  }

  override fun getChatModes(): CompletableFuture<List<ChatMode>> = CompletableFuture.completedFuture(ChatMode.entries)

  override fun getAllChats(): CompletableFuture<List<LspChat>> = CompletableFuture.completedFuture(chatsRepository.chats)

  /**
   * The patch is computed on this class's scope, and any exception completes the returned future
   * exceptionally instead of being lost in the coroutine.
   */
  override fun fixPatch(params: FixPatchParams): CompletableFuture<FixPatchResult> {
    val result = CompletableFuture<FixPatchResult>()
    // Unlike sendMessage, the model id is used as given, with no default for the mode.
    val profile = ChatLLMProfile(LLMProfileID(params.modelId))
    scope.launch {
      try {
        result.complete(getFixPatch(chatLlmApiClient, profile, params))
      } catch (e: Exception) {
        result.completeExceptionally(e)
      }
    }
    return result
  }

  /**
   * Completes with null when dumpLatestChatSession returns null.
   */
  override fun dumpLatestSession(): CompletableFuture<String?> =
    CompletableFuture.completedFuture(chatLlmApiClient.dumpLatestChatSession()?.content)

  fun logChatModeUpdated(current: ChatMode, modeChangedTo: ChatMode) {
    // Records the switch in usage statistics, with changeForcedByLlm fixed to false.
    chatUsagesCollector.log(ChatModeUpdatedData().apply {
      newChatMode = modeChangedTo.toFusChatMode()
      oldChatMode = current.toFusChatMode()
      changeForcedByLlm = false
    })
  }

  /**
   * Returns at once; the title is made in the background.
   */
  fun startGenerateAndSetTitle(chatId: UUID, llmChat: LLMChat) {
    scope.launch { generateAndSetTitle(chatId, llmChat) }
  }

  /** Names the chat by the title the title task gives, and tells the client. */
  suspend fun generateAndSetTitle(chatId: UUID, llmChat: LLMChat) {
    // A failure while streaming, renaming or notifying is logged as a warning and goes no further,
    // so the title never fails the chat request.
    try {
      val title = StringBuilder()
      // Streamed pieces are joined in order, and the chat is renamed only after the stream
      // completes; for example, pieces "Fix" and " login" give "Fix login".
      chatTitleGenerator.generateTitle(llmChat).collect { value: TaskStreamText -> title.append(value.content) }
      chatsRepository.apply(chatId) { it.rename(title.toString()) }
      languageClientProvider.client.sendTitleChangeNotification(ChangeTitleNotificationParams(chatId.toString(), title.toString()))
    } catch (e: Exception) {
      logger.log(Level.WARNING, "Failed to generate the title of chat $chatId", e)
    }
  }

  /** Context for an agent-mode request: what the agent found for the chat's last user message. */
  suspend fun collectContextViaAgents(
    requestId: String,
    isChat: Boolean,
    skipEditorContents: Boolean,
    chatId: UUID,
    parentRequestId: UUID,
  ): List<TasksChatSystemMessage> {
    // Without an AgentRunner bean, which defaults to null, no context is added.
    val runner = agentRunner ?: return emptyList()
    // Takes the newest user message in the stored history, not a text passed in; a missing chat or
    // a history with no user message gives an empty list.
    val request = chatsRepository.get(chatId)?.history?.lastOrNull { it is TasksChatUserMessage }?.content ?: return emptyList()
    val toAppend = mutableListOf<TasksChatSystemMessage>()
    runAgentAndAppend(runner, request, toAppend, prefix = "The agent ran for request $requestId:\n")
    return toAppend
  }

  /**
   * Only finished snapshots add a message, one each, after the prefix; intermediate snapshots are
   * collected and dropped.
   */
  suspend fun runAgentAndAppend(runner: AgentRunner, request: String, toAppend: MutableList<TasksChatSystemMessage>, prefix: String) {
    // The first workspace folder's URI becomes a local path; with no folders, the server process's
    // working directory is used. Path.of(URI) throws for a URI that is not a file URI.
    val workingDirectory = workspaceService.workspaceFolders.firstOrNull()?.let { Path.of(URI(it.uri)).toString() } ?: System.getProperty("user.dir")
    runner.run(request, workingDirectory).collect { data: AgentInteractiveExecutionData ->
      if (data.isFinished) {
        // With markdown off, the agent's state goes into the system message as plain text.
        toAppend.add(TasksChatSystemMessage(prefix + AgentUtil.toAgentStateUpdate(interactiveExecutionData = data, isChat = true, markdown = false).result))
      }
    }
  }

  /**
   * An explicit model id wins; otherwise the default model for the chat mode is used.
   */
  private fun profile(modelId: String?, chatMode: ChatMode) =
    ChatLLMProfile(LLMProfileID(modelId ?: chatModelsDefaultsGetter.getDefaultModelIdForMode(chatMode)))

  private companion object {
    const val DEFAULT_CHAT_NAME = "New chat"
    val json = Json
    val logger: Logger = Logger.getLogger(ChatHandlerImpl::class.qualifiedName)
  }
}
