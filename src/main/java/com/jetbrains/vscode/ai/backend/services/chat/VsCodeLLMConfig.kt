package com.jetbrains.vscode.ai.backend.services.chat

/**
 * VS Code-specific LLM configuration.
 */
data class VsCodeLLMConfig(
  val temperature: Double? = null,
  val tools: VsCodeLLMToolConfig? = null,
  val reasoningEffort: String? = null,
)
