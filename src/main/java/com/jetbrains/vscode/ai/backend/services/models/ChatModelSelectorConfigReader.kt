/*
 * Supplies the chat model selector config asynchronously, or null.
 */
package com.jetbrains.vscode.ai.backend.services.models

interface ChatModelSelectorConfigReader {
  suspend fun read(): SelectorConfig?
}
