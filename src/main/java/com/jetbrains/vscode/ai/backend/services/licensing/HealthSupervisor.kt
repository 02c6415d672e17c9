/*
 * Watches the environment state and reports each change to the client as a
 * healthSupervisor/failure notification, classifying failed states by their exception. A failed
 * state's retry action is stored under a fresh random UUID, which the client sends back through
 * retry to run it. The watch starts only when the initialized notification arrives, on an IO scope
 * tied to the parent job. isInitialized separately combines environment, JBA and TBE status into
 * one readiness flag.
 */
package com.jetbrains.vscode.ai.backend.services.licensing

import com.intellij.ml.llm.activation.platform.getPlatformAccess
import com.intellij.ml.llm.activation.platform.info
import com.intellij.ml.llm.activation.platform.warn
import com.jetbrains.vscode.ai.backend.services.licensing.facades.jba.JbaInitializing
import com.jetbrains.vscode.ai.backend.services.licensing.facades.jba.JbaService
import com.jetbrains.vscode.ai.backend.services.licensing.facades.jba.JbaUnauthenticated
import com.jetbrains.vscode.ai.backend.services.licensing.facades.tbe.TbeAuthState
import com.jetbrains.vscode.ai.backend.services.licensing.facades.tbe.TbeService
import java.lang.invoke.MethodHandles
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.SSLException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import org.eclipse.lsp4j.jsonrpc.RemoteEndpoint
import org.springframework.context.annotation.Lazy
import org.springframework.stereotype.Component

@Component
class HealthSupervisor(
  parent: CoroutineScope,
  @param:Lazy private val environmentService: EnvironmentService,
  @param:Lazy internal val endpoint: RemoteEndpoint,
  jbaService: JbaService? = null,
  tbeService: TbeService? = null
) : HealthSupervisorHandler {

  /**
   * A supervisor job under the parent's job, so one failing child coroutine does not cancel its
   * siblings.
   */
  private val job = SupervisorJob(parent.coroutineContext[Job])
  private val cs = CoroutineScope(Dispatchers.IO + job)

  /**
   * A concurrent map, because the IO coroutine inserts entries while retry may be called from
   * another thread.
   */
  internal val uuid2Action: MutableMap<String, () -> Unit> = ConcurrentHashMap()

  // Ready once the environment is up and neither JBA nor TBE is still initializing
  val isInitialized: Flow<Boolean> = combine(
    environmentService.state,
    jbaService?.jbaStatus ?: flowOf(JbaUnauthenticated),
    tbeService?.authState ?: flowOf(TbeAuthState.NotFound())
  ) { envState, jbaStatus, tbeStatus ->
    envState is EnvironmentService.State.Ok &&
        jbaStatus != null &&
        jbaStatus !is JbaInitializing &&
        tbeStatus !is TbeAuthState.NotInitialized
  }

  override fun retry(onRetryUuid: String) {
    // An unknown UUID only logs a warning; a known entry stays in the map, so the same UUID can be
    // retried again.
    uuid2Action[onRetryUuid]?.invoke() ?: warn(LOG, "no action found for $onRetryUuid")
  }

  override fun initialized() {
    cs.launch {
      // collectLatest drops handling of a superseded state; each call to initialized launches
      // another collector, so repeated calls send duplicate notifications.
      environmentService.state.collectLatest { state ->
        if (state is EnvironmentService.State.Failed) {
          val onRetryUuid = UUID.randomUUID().toString()
          uuid2Action[onRetryUuid] = state.onRetry
          // `is` also matches subclasses: a ConnectException yields NETWORK, while an IOException
          // of another type yields UNKNOWN.
          val failureDescriptor = FailureDescriptor(
            kind = when (state.throwable) {
              is SSLException -> FailureKind.SSL
              is UnknownHostException,
              is ConnectException,
              is SocketTimeoutException,
              is NoRouteToHostException -> FailureKind.NETWORK

              else -> FailureKind.UNKNOWN
            },
            onRetryUuid = onRetryUuid
          )
          info(LOG, "new failure $failureDescriptor")
          endpoint.notify("healthSupervisor/failure", failureDescriptor)
        } else {
          // Any non-failed state, including one still starting, is reported with kind NONE and no
          // retry UUID.
          FailureDescriptor(kind = FailureKind.NONE).also {
            info(LOG, "no failure")
            endpoint.notify("healthSupervisor/failure", it)
          }
        }
      }
    }
  }
}

private val LOG = getPlatformAccess().getLogger(MethodHandles.lookup().lookupClass().kotlin)
