/*
 * Builds the default chat-title task for the given chat, runs it through the features client's
 * streaming task API, and returns only the text chunks of the result. Spring creates it as a
 * component and passes in its Clients through the constructor.
 */
package com.jetbrains.vscode.ai.backend.services.chat

import ai.grazie.code.lsp.server.Clients
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.task.data.TaskStreamText
import ai.grazie.model.task.library.v2.text.TextGenerateChatTitleTask

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterIsInstance

import org.springframework.stereotype.Component

import java.util.logging.Logger

@Component
class ChatTitleGeneratorImpl(
  val clients: Clients,
) : ChatTitleGenerator {
  override suspend fun generateTitle(chat: LLMChat): Flow<TaskStreamText> {
    // When no features client is available, this throws a plain Exception before any task is
    // built, so callers get an error instead of an empty flow.
    val client = clients.featuresClient.get() ?: throw Exception("Unauthorized")
    val call = TextGenerateChatTitleTask.default(chat)
    val flow = client.tasksWithStreamData().execute(call)
    // Only the streamed text chunks make up the title.
    return flow.filterIsInstance<TaskStreamText>()
  }

  companion object {
    val logger = Logger.getLogger(ChatTitleGeneratorImpl::class.qualifiedName)!!
  }

}
