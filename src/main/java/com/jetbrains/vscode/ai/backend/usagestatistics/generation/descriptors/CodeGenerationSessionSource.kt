package com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors

/**
 * Supplies the values of the source field of codeGenerationFinishedEvent, independent of the
 * action.
 */
enum class CodeGenerationSessionSource {
  /**
   * Write documentation
   */
  WRITE_DOCUMENTATION,
  /**
   * Rewrite with prompt
   */
  REWRITE_WITH_PROMPT,
  /**
   * Fix with AI
   */
  FIX_WITH_AI,
  /**
   * Improve selected code
   */
  IMPROVE_SELECTED_CODE,
  /**
   * Generate with prompt
   */
  GENERATE_WITH_PROMPT,
}
