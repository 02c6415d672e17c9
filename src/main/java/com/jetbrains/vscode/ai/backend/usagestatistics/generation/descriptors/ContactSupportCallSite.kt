/*
 * Places a contact support click is reported from. ChatHeaderLink is the only one.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors

enum class ContactSupportCallSite {
  /**
   * Chat Header Link
   */
  ChatHeaderLink,
}
