/*
 * Carries a rewrite request's document URI, instructions, LSP selection range and isRewrite flag.
 */
package com.jetbrains.vscode.ai.backend.services.code

data class CodeRewriteParams(
  val uri: String,
  val instructions: String,
  val selectedRange: org.eclipse.lsp4j.Range,
  val isRewrite: Boolean,
)
