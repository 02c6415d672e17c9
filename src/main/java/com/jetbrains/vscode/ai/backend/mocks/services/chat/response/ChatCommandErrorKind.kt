/*
 * Kinds of failure a mock error command can be configured to produce.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.chat.response

import kotlinx.serialization.Serializable

@Serializable
enum class ChatCommandErrorKind {
  INTERNAL, AI_SERVER,
}
