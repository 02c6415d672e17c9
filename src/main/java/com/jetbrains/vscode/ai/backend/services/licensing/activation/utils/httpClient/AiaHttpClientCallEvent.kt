/*
 * Models logged HTTP traffic as two event kinds, request and response, that share URL, method,
 * headers and an optional body. Because the interface is sealed, callers can match on both kinds
 * exhaustively.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient

sealed interface AiaHttpClientCallEvent {

  val requestUrl: String

  val requestMethod: AiaHttpClientCallMethod

  val headers: Map<String, String>

  val body: AiaHttpClientCallBody?

  data class HttpRequestEvent(
    override val requestUrl: String,
    override val requestMethod: AiaHttpClientCallMethod,
    override val headers: Map<String, String>,
    override val body: AiaHttpClientCallBody?,
  ): AiaHttpClientCallEvent

  /**
   * Only response events carry a status, which is kept as a String.
   */
  data class HttpResponseEvent(
    override val requestUrl: String,
    override val requestMethod: AiaHttpClientCallMethod,
    val status: String,
    override val headers: Map<String, String>,
    override val body: AiaHttpClientCallBody?,
  ): AiaHttpClientCallEvent
}
