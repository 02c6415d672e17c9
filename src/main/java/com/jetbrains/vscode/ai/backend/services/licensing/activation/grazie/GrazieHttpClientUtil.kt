/*
 * Wraps a Ktor client as a SuspendableHTTPClient that carries its headers. createHttpClient starts
 * with no headers, and withCloudAuth returns a copy with the given headers, leaving the first
 * client unchanged.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.grazie

import ai.grazie.client.common.SuspendableHTTPClient
import com.intellij.ml.llm.activation.data.model.SimpleHttpHeaders
import com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient.AiaHttpClientConfig
import com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient.ktor.AiaKtorHttpClientUtil
import io.ktor.client.HttpClient

/**
 * The AI server's HTTP clients: the configured Ktor client, with the authentication headers that
 * go with every call.
 */
internal object GrazieHttpClientUtil {
  fun createHttpClient(config: AiaHttpClientConfig): SuspendableHTTPClient =
    KtorGrazieHttpClient(AiaKtorHttpClientUtil.httpClient(config), SimpleHttpHeaders.empty())

  /**
   * Works only on clients made by createHttpClient, since any other SuspendableHTTPClient fails
   * the cast with ClassCastException; copy replaces the headers instead of merging them.
   */
  fun withCloudAuth(client: SuspendableHTTPClient, headers: SimpleHttpHeaders): SuspendableHTTPClient =
    (client as KtorGrazieHttpClient).copy(headers = headers)

  private data class KtorGrazieHttpClient(val client: HttpClient, val headers: SimpleHttpHeaders) : SuspendableHTTPClient
}
