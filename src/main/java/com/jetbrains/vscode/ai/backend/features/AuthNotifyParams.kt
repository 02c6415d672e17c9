/*
 * Carries an authentication state string, an email that may be null and an enterprise flag in one
 * payload.
 */
package com.jetbrains.vscode.ai.backend.features

data class AuthNotifyParams(
  val state: String,
  val email: String?,
  val isEnterprise: Boolean,
)
