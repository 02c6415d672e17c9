/*
 * Lists the four purposes a generated collector descriptor can report.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation

enum class CollectorPurpose {
  Core,
  AiNodeJs,
  AiWebView,
  AiKtBackend
}
