/*
 * Records one usage-statistics event for each processed LLM tool execution. The event holds the
 * tool's name, whether the result was a success and the chat mode taken from the execution
 * context. Spring registers the class as a component, so it receives the collector through its
 * constructor and can be found as an LLMToolExecutionResultProcessor.
 */
package com.jetbrains.vscode.ai.backend.services.llmTools

import ai.grazie.code.lsp.server.services.llmTools.LLMTool
import ai.grazie.code.lsp.server.services.llmTools.LLMToolExecutionContext
import ai.grazie.code.lsp.server.services.llmTools.LLMToolExecutionResult
import ai.grazie.code.lsp.server.services.llmTools.LLMToolExecutionResultProcessor
import ai.grazie.code.lsp.server.services.llmTools.getToolName
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors.LLMToolsUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors.LlmToolCalledData
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.toFusChatMode
import org.springframework.stereotype.Component

@Component
class LLMToolExecutionFUSLogger(private val collector: LLMToolsUsagesCollector) : LLMToolExecutionResultProcessor {
  override fun process(tool: LLMTool, context: LLMToolExecutionContext, result: LLMToolExecutionResult) {
    collector.log(LlmToolCalledData().apply {
      toolName = tool.getToolName()
      // Any result type other than Success is recorded as a failure.
      success = result is LLMToolExecutionResult.Success
      chatMode = context.chatMode.toFusChatMode()
    })
  }
}
