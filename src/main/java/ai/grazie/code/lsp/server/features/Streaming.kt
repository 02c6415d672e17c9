package ai.grazie.code.lsp.server.features

import ai.grazie.utils.mpp.MPPLogger
import com.jetbrains.vscode.ai.backend.VsCodeAiLanguageClient
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.flow.Flow
import org.eclipse.lsp4j.jsonrpc.Endpoint

/**
 * One notification of a stream: a piece of text, or the last one, with the error on failure.
 */
data class StreamChunkParams(
  val uuid: String,
  val chunk: String? = null,
  val isFinal: Boolean? = null,
  val error: String? = null,
  val statusCode: Int? = null,
)

/**
 * Sends each piece of text to the client on [streamingMethod], tagged with [curAction] (the request
 * uuid), then the final notification; returns the whole text. With [withErrorHandling] a failure
 * ends the stream with its error instead of being thrown.
 */
suspend fun Flow<String>.stringStreamToClient(
  curAction: String,
  streamingMethod: String,
  client: VsCodeAiLanguageClient,
  withErrorHandling: Boolean = true,
): String {
  val text = StringBuilder()
  try {
    collect {
      text.append(it)
      client.notify(streamingMethod, StreamChunkParams(curAction, chunk = it))
    }
  } catch (e: Exception) {
    if (!withErrorHandling || e is CancellationException) throw e
    sendStreamError(client, streamingMethod, curAction, e)
    return text.toString()
  }
  client.notify(streamingMethod, StreamChunkParams(curAction, isFinal = true))
  return text.toString()
}

@JvmName("streamStringToClient")
suspend fun stringStreamToClient(
  stream: Flow<String>,
  curAction: String,
  streamingMethod: String,
  client: VsCodeAiLanguageClient,
  withErrorHandling: Boolean = true,
): String = stream.stringStreamToClient(curAction, streamingMethod, client, withErrorHandling)

/**
 * Runs [body]; a failure other than cancellation is logged under [entity] and ends the stream of
 * [uuid] with its error, and null is returned.
 */
suspend fun <T> withStreamingErrorHandling(
  logger: MPPLogger,
  client: VsCodeAiLanguageClient,
  entity: String,
  uuid: UUID,
  streamingMethod: String,
  body: suspend () -> T,
): T? = try {
  body()
} catch (e: CancellationException) {
  throw e
} catch (e: Exception) {
  logger.error("$entity failed", e)
  sendStreamError(client, streamingMethod, uuid.toString(), e)
  null
}

@JvmName("withLoggedStreamingErrorHandling")
suspend fun <T> MPPLogger.withStreamingErrorHandling(
  client: VsCodeAiLanguageClient,
  entity: String,
  uuid: UUID,
  streamingMethod: String,
  body: suspend () -> T,
): T? = withStreamingErrorHandling(this, client, entity, uuid, streamingMethod, body)

private fun sendStreamError(client: VsCodeAiLanguageClient, streamingMethod: String, uuid: String, e: Exception) {
  val params = StreamChunkParams(
    uuid,
    isFinal = true,
    error = e.message ?: e.javaClass.simpleName,
    statusCode = (e as? AiBackendHTTPException)?.statusCode,
  )
  client.notify(streamingMethod, params)
}

/** The launcher's remote proxy is also a JSON-RPC endpoint, so any method name can be notified. */
private fun VsCodeAiLanguageClient.notify(method: String, params: StreamChunkParams) = (this as Endpoint).notify(method, params)
