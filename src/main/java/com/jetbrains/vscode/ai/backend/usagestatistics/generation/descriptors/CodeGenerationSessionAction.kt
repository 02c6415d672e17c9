/*
 * What a user did with a code generation result: apply, reject or redo.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors

enum class CodeGenerationSessionAction {
  /**
   * Apply
   */
  APPLY,
  /**
   * Reject
   */
  REJECT,
  /**
   * Redo
   */
  REDO,
}
