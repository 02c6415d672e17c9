package com.jetbrains.vscode.ai.backend.services.chat

import ai.grazie.code.lsp.server.features.agents.AgentUtil
import ai.grazie.code.lsp.server.features.agents.execution.AgentInteractiveExecutionData
import ai.grazie.code.lsp.server.services.TasksChatSystemMessage

private class ChatHandlerImplRunAgentAndAppend2(private val toAppend: MutableList<TasksChatSystemMessage>, private val prefix: String) {
  suspend fun run(it: AgentInteractiveExecutionData) {
    try {
      // Only finished executions add a message; unfinished updates are ignored.
      if (it.isFinished) {
        // Each message is the prefix followed by the chat state update result, rendered without
        // markdown.
        toAppend.add(TasksChatSystemMessage(prefix + AgentUtil.toAgentStateUpdate(interactiveExecutionData = it, isChat = true, markdown = false).result))
      }
    }
    catch (exception: IllegalStateException) {
      throw rethrowState(exception)
    }
  }

  private fun rethrowState(exception: IllegalStateException): IllegalStateException = exception
}
