/*
 * Pairs an HTTP body's content type with its text, which may be null.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient

data class AiaHttpClientCallBody(
  val contentType: String,
  val content: String?,
)
