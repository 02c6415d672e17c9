/*
 * Outcome of an OAuth call: either a JBAccount token with its request id, or a status code with
 * the parsed OAuthError.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.facades.jba

internal sealed class OAuthResult {
  data class Success(val token: JBAccount, val requestId: String) : OAuthResult()
  data class Error(val statusCode: Int, val error: OAuthError) : OAuthResult()
}
