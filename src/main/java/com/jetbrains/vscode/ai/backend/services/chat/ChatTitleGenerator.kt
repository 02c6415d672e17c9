/*
 * Contract for turning a whole chat into a title delivered as a stream of text chunks.
 */
package com.jetbrains.vscode.ai.backend.services.chat

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.task.data.TaskStreamText

import kotlinx.coroutines.flow.Flow

interface ChatTitleGenerator {
  suspend fun generateTitle(chat: LLMChat): Flow<TaskStreamText>
}
