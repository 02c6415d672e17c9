/*
 * Classifies a health failure; NONE reports that no failure is present.
 */
package com.jetbrains.vscode.ai.backend.services.licensing

enum class FailureKind {
  NONE,
  UNKNOWN,
  SSL,
  NETWORK
}
