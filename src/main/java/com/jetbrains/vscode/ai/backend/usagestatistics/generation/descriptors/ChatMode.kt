/*
 * Chat modes that the chat usage events report as enum field values.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors

enum class ChatMode {
  /**
   * Chat
   */
  CHAT,
  /**
   * Edit
   */
  EDIT,
  /**
   * Agent
   */
  AGENT,
}
