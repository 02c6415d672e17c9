/*
 * Carries a string uuid together with an LSP range as a plain data class.
 */
package com.jetbrains.vscode.ai.backend.services.code

import org.eclipse.lsp4j.Range

data class CodeRewriteResponse(
  val uuid: String,
  val rangeToModify: Range
)
