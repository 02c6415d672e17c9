/*
 * Holds chat tools plus an optional flag allowing parallel tool calls.
 */
package com.jetbrains.vscode.ai.backend.services.chat

import ai.grazie.code.lsp.server.services.llmTools.LLMTool

data class VsCodeLLMToolConfig(
  val tools: List<LLMTool>,
  val parallelToolCalls: Boolean?,
)
