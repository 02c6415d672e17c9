/*
 * Tests the shared streaming and cancellation helpers. Cancellation goes through an
 * ErrorHandlingCancellationDecorator over CancellationHandlerImpl, which reaches a coroutine that
 * CancellableCoroutineManager launched under a uuid. Streaming turns a flow of strings into chunk
 * notifications on a RecordingClient, ended by a final notification. withStreamingErrorHandling
 * turns a failure inside its block into that final notification, carrying the error and the
 * status.
 */
package com.jetbrains.vscode.ai.backend.services

import ai.grazie.code.lsp.server.features.AiBackendHTTPException
import ai.grazie.code.lsp.server.features.CancellableCoroutineManager
import ai.grazie.code.lsp.server.features.StreamChunkParams
import ai.grazie.code.lsp.server.features.stringStreamToClient
import ai.grazie.code.lsp.server.features.withStreamingErrorHandling
import ai.grazie.utils.mpp.LoggerFactory
import com.jetbrains.vscode.ai.backend.RecordingClient
import com.jetbrains.vscode.ai.backend.services.cancellation.CancelParams
import com.jetbrains.vscode.ai.backend.services.cancellation.CancellationDetails
import com.jetbrains.vscode.ai.backend.services.cancellation.CancellationHandlerImpl
import com.jetbrains.vscode.ai.backend.services.cancellation.ErrorHandlingCancellationDecorator
import java.util.UUID
import java.util.concurrent.ExecutionException
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class StreamingAndCancellationTest {
  private val cancellation = ErrorHandlingCancellationDecorator(CancellationHandlerImpl())

  @Test
  fun `cancelRequest cancels the stream launched under the uuid and rejects a method that does not stream`() {
    val uuid = UUID.randomUUID()
    // The job only suspends until it is cancelled, so it can end only through the cancelRequest
    // below.
    val job = CancellableCoroutineManager.launchCancellable(uuid) { awaitCancellation() }

    val result = cancellation.cancelRequest(CancelParams("code/rewrite", CancellationDetails(uuid.toString()))).get()

    assertTrue(result.result)
    runBlocking { job.join() }
    assertTrue(job.isCancelled)
    // The uuid is the same, so the rejection comes from the method name alone; get() wraps the
    // ResponseErrorException in an ExecutionException.
    val error = assertThrows<ExecutionException> {
      cancellation.cancelRequest(CancelParams("foo", CancellationDetails(uuid.toString()))).get()
    }
    assertEquals("Unsupported cancellation method foo", (error.cause as ResponseErrorException).responseError.message)
  }

  @Test
  fun `a stream sends its chunks then a final notification, and a failure ends it with the error and status`() {
    val recorder = RecordingClient()
    val uuid = UUID.randomUUID()

    val text = runBlocking { flowOf("Hi", " there").stringStreamToClient(uuid.toString(), "code/messageChunk", recorder.client) }
    runBlocking {
      // The inner stream has withErrorHandling = false, so its failure is left to
      // withStreamingErrorHandling, which sends the final notification with the error text and the
      // status 429 from the exception.
      withStreamingErrorHandling(LoggerFactory.create("test"), recorder.client, "Test", uuid, "vcs/messageChunk") {
        flow<String> { emit("partial"); throw AiBackendHTTPException(429, "trace") }
          .stringStreamToClient(uuid.toString(), "vcs/messageChunk", recorder.client, withErrorHandling = false)
      }
    }

    assertEquals("Hi there", text)
    val id = uuid.toString()
    // The first flow gives one chunk per emitted string, then a final notification with no chunk.
    // The failing flow gives its partial chunk, then a final notification that carries error and
    // statusCode.
    assertEquals<List<Pair<String, Any?>>>(
      listOf(
        "code/messageChunk" to StreamChunkParams(id, chunk = "Hi"),
        "code/messageChunk" to StreamChunkParams(id, chunk = " there"),
        "code/messageChunk" to StreamChunkParams(id, isFinal = true),
        "vcs/messageChunk" to StreamChunkParams(id, chunk = "partial"),
        "vcs/messageChunk" to StreamChunkParams(id, isFinal = true, error = "HTTP 429 (trace id: trace)", statusCode = 429),
      ),
      recorder.notifications,
    )
  }
}
