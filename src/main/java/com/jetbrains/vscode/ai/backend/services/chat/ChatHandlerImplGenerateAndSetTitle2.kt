package com.jetbrains.vscode.ai.backend.services.chat

import ai.grazie.model.task.data.TaskStreamText
import kotlinx.coroutines.flow.FlowCollector

/**
 * Builds the title by appending each streamed chunk's content in arrival order.
 */
private class ChatHandlerImplGenerateAndSetTitle2(private val title: StringBuilder) : FlowCollector<TaskStreamText> {
  override suspend fun emit(value: TaskStreamText) {
    title.append(value.content)
  }
}
