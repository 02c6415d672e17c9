/*
 * Declares the JSON-RPC requests through which a client manages chats, from sending messages and
 * reading history to renaming, deleting and listing them. lsp4j binds each annotated method to a
 * wire name built from the segment prefix and one of the request constants below, and every method
 * answers asynchronously through a CompletableFuture.
 */
package com.jetbrains.vscode.ai.backend.services.chat

import com.jetbrains.vscode.ai.backend.repositories.chats.LspChat
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment
import java.util.concurrent.CompletableFuture

/**
 * lsp4j joins the segment and request names with a slash, so sendMessage is served as
 * chat/sendMessage; changing any constant changes the name clients must call.
 */
@JsonSegment(CHAT_PREFIX)
interface ChatHandler {

  @JsonRequest(CHAT_SEND_MESSAGE)
  fun sendMessage(params: ChatSendMessageParams): CompletableFuture<StreamingResponseWithChatId>

  @JsonRequest(CHAT_GET_HISTORY)
  fun getChatHistory(params: ChatHistoryParams): CompletableFuture<ChatHistoryResult>

  @JsonRequest(CHAT_DELETE)
  fun deleteChat(params: ChatDeleteParams): CompletableFuture<ChatDeleteResult>

  @JsonRequest(CHAT_GET_ALL_IDS_AND_NAMES)
  fun getAllChatIdsAndNames(): CompletableFuture<ChatIdsAndNamesResult>

  @JsonRequest(CHAT_RENAME)
  fun renameChat(params: ChatRenameParams): CompletableFuture<ChatRenameResult>

  @JsonRequest(CHAT_DUPLICATE)
  fun duplicateChat(params: ChatDuplicateParams): CompletableFuture<ChatDuplicateResult>

  @JsonRequest(CHAT_SET_OPTION)
  fun setOption(params: ChatSetOptionParams): CompletableFuture<ChatSetOptionResult>

  @JsonRequest(CHAT_MODES)
  fun getChatModes(): CompletableFuture<List<ChatMode>>

  @JsonRequest(CHAT_ALL)
  fun getAllChats(): CompletableFuture<List<LspChat>>

  @JsonRequest(CHAT_FIX_PATCH)
  fun fixPatch(params: FixPatchParams): CompletableFuture<FixPatchResult>

  /**
   * The future may complete with null, so callers must handle an absent session dump.
   */
  @JsonRequest(CHAT_DUMP_LATEST_SESSION)
  fun dumpLatestSession(): CompletableFuture<String?>
}

const val CHAT_PREFIX: String = "chat"

const val CHAT_SEND_MESSAGE: String = "sendMessage"

const val CHAT_GET_HISTORY: String = "getHistory"

const val CHAT_DELETE: String = "delete"

const val CHAT_GET_ALL_IDS_AND_NAMES: String = "getAllIdsAndNames"

const val CHAT_RENAME: String = "rename"

const val CHAT_DUPLICATE: String = "duplicate"

const val CHAT_MODES: String = "modes"

const val CHAT_ALL: String = "all"

const val CHAT_SET_OPTION: String = "setOption"

const val CHAT_FIX_PATCH: String = "fixPatch"

const val CHAT_DUMP_LATEST_SESSION: String = "dumpLatestSession"
