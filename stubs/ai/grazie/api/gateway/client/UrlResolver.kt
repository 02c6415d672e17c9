// Plain stand-in for the Grazie API URL resolution (outside code): there is no AI server
// configuration to read here, so resolution fails with status 503.
package ai.grazie.api.gateway.client

import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.model.cloud.exceptions.HttpExceptionBase

sealed class ResolutionResult {
  data class Success(val url: String) : ResolutionResult()
  data class FallbackUrl(val url: String) : ResolutionResult()
  data class Failure(val problems: List<Throwable>) : ResolutionResult()
}

interface UrlResolver {
  suspend fun resolve(): ResolutionResult
}

class DefaultUrlResolver(private val configJsonUrl: String, private val httpClient: SuspendableHTTPClient) : UrlResolver {
  override suspend fun resolve(): ResolutionResult =
    ResolutionResult.Failure(listOf(HttpExceptionBase(503, "No AI server configuration is reachable at $configJsonUrl")))
}
