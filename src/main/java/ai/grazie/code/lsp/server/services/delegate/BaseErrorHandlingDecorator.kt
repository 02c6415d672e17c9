/*
 * Wraps a handler call so that any failure reaches the client as a JSON-RPC error.
 * withErrorHandling runs the block, treats a null result as a future completed with null, turns an
 * exception thrown by the block into a failed future, and copies the outcome into a new future.
 * toResponseError unwraps CompletionException and keeps ResponseErrorException and
 * CancellationException as they are. Every other failure becomes an InternalError carrying its
 * message.
 */
package ai.grazie.code.lsp.server.services.delegate

import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionException
import org.eclipse.lsp4j.jsonrpc.ResponseErrorException
import org.eclipse.lsp4j.jsonrpc.messages.ResponseError
import org.eclipse.lsp4j.jsonrpc.messages.ResponseErrorCode

/**
 * Turns a handler's throw, or its failed future, into a JSON-RPC error answer with the message.
 */
abstract class BaseErrorHandlingDecorator {
  /**
   * Returns a new future; completing or cancelling it does not affect the block's own future.
   */
  protected fun <T> withErrorHandling(block: () -> CompletableFuture<T>?): CompletableFuture<T> {
    val result = CompletableFuture<T>()
    val future = try {
      block() ?: CompletableFuture.completedFuture(null)
    } catch (e: Exception) {
      // Only Exception is caught; an Error thrown by the block propagates to the caller.
      CompletableFuture.failedFuture(e)
    }
    future.whenComplete { value, error ->
      if (error == null) result.complete(value) else result.completeExceptionally(toResponseError(error))
    }
    return result
  }

  private fun toResponseError(throwable: Throwable): Throwable {
    // A CompletionException without a cause is used itself.
    val cause = if (throwable is CompletionException) throwable.cause ?: throwable else throwable
    if (cause is ResponseErrorException || cause is java.util.concurrent.CancellationException) return cause
    // With no message, toString of the cause is used instead, for example
    // "java.lang.IllegalStateException".
    return ResponseErrorException(ResponseError(ResponseErrorCode.InternalError, cause.message ?: cause.toString(), null))
  }
}
