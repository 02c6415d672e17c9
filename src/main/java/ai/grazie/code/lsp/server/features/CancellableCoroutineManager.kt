/*
 * Runs request work on one shared background scope and lets it be stopped. launchCancellable
 * registers each job under the request's uuid until it completes, and cancel stops it by that
 * uuid. createCancellableFuture instead returns a future, whose cancellation cancels the
 * coroutine, and gives the work a token it can poll. The supervisor job keeps one failed request
 * from cancelling the others.
 */
package ai.grazie.code.lsp.server.features

import com.jetbrains.vscode.ai.backend.services.chat.CHAT_PREFIX
import com.jetbrains.vscode.ai.backend.services.chat.CHAT_SEND_MESSAGE
import com.jetbrains.vscode.ai.backend.services.code.CODE_CONVERT_SNIPPET
import com.jetbrains.vscode.ai.backend.services.code.CODE_DOCUMENT
import com.jetbrains.vscode.ai.backend.services.code.CODE_EXPLAIN
import com.jetbrains.vscode.ai.backend.services.code.CODE_FIND_ERRORS
import com.jetbrains.vscode.ai.backend.services.code.CODE_GENERATE
import com.jetbrains.vscode.ai.backend.services.code.CODE_PREFIX
import com.jetbrains.vscode.ai.backend.services.code.CODE_REWRITE
import com.jetbrains.vscode.ai.backend.services.vcs.VCS_GENERATE_COMMIT_MESSAGE
import com.jetbrains.vscode.ai.backend.services.vcs.VCS_PREFIX
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.future.future
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The requests whose answers stream, and so can be cancelled with `/cancelRequest`.
 */
val STREAMING_RESPONSE_METHODS: Collection<String> = setOf(
  "$CHAT_PREFIX/$CHAT_SEND_MESSAGE",
  "$CODE_PREFIX/$CODE_DOCUMENT",
  "$CODE_PREFIX/$CODE_REWRITE",
  "$CODE_PREFIX/$CODE_FIND_ERRORS",
  "$CODE_PREFIX/$CODE_GENERATE",
  "$CODE_PREFIX/$CODE_EXPLAIN",
  "$CODE_PREFIX/$CODE_CONVERT_SNIPPET",
  "$VCS_PREFIX/$VCS_GENERATE_COMMIT_MESSAGE",
)

/**
 * Tells a running request whether it was cancelled.
 */
class CancellationToken(private val scope: CoroutineScope) {
  // True once the scope's job is cancelled or completed, since isActive is false in both cases.
  val isCancelled: Boolean get() = !scope.isActive
}

/**
 * Runs request work in coroutines that can be cancelled: by the request's uuid, or through the
 * returned future (LSP `$/cancelRequest`).
 */
object CancellableCoroutineManager {
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  /**
   * Only jobs from launchCancellable are kept here; futures are not tracked by id.
   */
  private val jobs = ConcurrentHashMap<UUID, Job>()

  fun launchCancellable(id: UUID, block: suspend CoroutineScope.() -> Unit): Job =
    scope.launch(block = block).also { job ->
      jobs[id] = job
      // The two-argument remove drops the entry only if it still maps to this job, so a later
      // launch that reused the id keeps its own entry.
      job.invokeOnCompletion { jobs.remove(id, job) }
    }

  fun <T> createCancellableFuture(block: suspend (CoroutineScope, CancellationToken) -> T): CompletableFuture<T> =
    scope.future { block(this, CancellationToken(this)) }

  fun cancel(id: UUID) {
    // An id with no running job is ignored.
    jobs.remove(id)?.cancel()
  }
}
