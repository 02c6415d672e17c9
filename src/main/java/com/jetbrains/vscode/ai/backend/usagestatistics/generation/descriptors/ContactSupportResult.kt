/*
 * Outcome of a contact support click, reported in the result field of contactClicked.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors

enum class ContactSupportResult {
  OpenedLink,
  Dismissed,
}
