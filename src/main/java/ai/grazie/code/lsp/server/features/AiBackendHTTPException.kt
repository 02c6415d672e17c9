package ai.grazie.code.lsp.server.features

/**
 * An AI server's HTTP failure; the status code reaches the client with the stream's error end.
 */
class AiBackendHTTPException(val statusCode: Int, val traceId: String) : Exception("HTTP $statusCode (trace id: $traceId)")
