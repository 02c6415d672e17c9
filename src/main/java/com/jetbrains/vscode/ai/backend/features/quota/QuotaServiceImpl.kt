/*
 * Keeps a quota state flow filled with quota and refill data fetched through the features client.
 * After construction, one coroutine merges two triggers: a five-minute ticker that restarts on
 * each new non-null client and fires once at once, and explicit refresh requests. collectLatest
 * cancels a fetch still running when a newer trigger arrives. Each finished fetch writes the state
 * and bumps a counter, and refresh waits on that counter so its caller resumes only after a fetch
 * has completed.
 */
package com.jetbrains.vscode.ai.backend.features.quota

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.features.AiBackendHTTPException
import com.jetbrains.vscode.ai.backend.services.Utils
import jakarta.annotation.PostConstruct
import java.util.concurrent.CancellationException
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.launch
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Component
@Profile("real")
class QuotaServiceImpl(parent: CoroutineScope, private val clients: Clients) : QuotaService {
    private val logger = Logger.getLogger(QuotaServiceImpl::class.qualifiedName)

    /**
     * A supervisor child of the parent's job, so the scope ends when the parent is cancelled, but
     * a failing child coroutine does not cancel its siblings.
     */
    private val job = SupervisorJob(parent.coroutineContext[Job])
    private val cs = CoroutineScope(Dispatchers.Default + job)

    /**
     * Emitting never suspends, and a burst of requests collapses into one pending request; the
     * replayed value is still delivered if a request is emitted before the collector in start
     * subscribes.
     */
    private val refreshRequests =
        MutableSharedFlow<Unit>(replay = 1, extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)

    private val _state = MutableStateFlow<QuotaService.State?>(null)
    override val state: StateFlow<QuotaService.State?> = _state

    /** Counts the finished fetches, so that a refresh also ends when it fetched the state it had. */
    private val fetches = MutableStateFlow(0)

    @PostConstruct
    fun start() {
        cs.launch {
            val client = clients.featuresClient.client
            merge(
                client.filterNotNull().distinctUntilChanged().flatMapLatest { c ->
                    Utils.tickerFlow(5.minutes)
                        .onStart { emit(Unit) }
                        .map { c }
                },
                refreshRequests
                    .map { client.value }
                    .filterNotNull()
            )
                .collectLatest { c ->
                    _state.value = fetchState(c)
                    // Incremented even when fetchState returned null, so a refresh also ends after
                    // a failed fetch.
                    fetches.value++
                }
        }
    }

    override suspend fun refresh() {
        // Completes once a fetch has finished after the refresh request
        val ack = CompletableDeferred<Unit>()
        // Subscribed before the request is emitted (undispatched) so the fetch cannot be missed;
        // drop(1) skips the value StateFlow hands over on subscription.
        val job = cs.launch(start = CoroutineStart.UNDISPATCHED) {
            fetches.drop(1).take(1).collect {
                ack.complete(Unit)
            }
        }
        refreshRequests.emit(Unit)
        try {
            ack.await()
        } finally {
            // Stops the one-shot collector if the await was cancelled before any fetch finished.
            job.cancel()
        }
    }

    /**
     * A 404 yields null without logging, and other errors are logged before yielding null;
     * cancellation is rethrown so collectLatest can abandon a superseded fetch.
     */
    private suspend fun fetchState(client: SuspendableAPIGatewayClient): QuotaService.State? {
        return try {
            val quota = client.quota().get()
            // The two calls run one after the other, so if refill fails, the quota already fetched
            // is discarded and the state becomes null.
            val refill = client.quota().refill()
            QuotaService.State(quota, refill)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            if (e is AiBackendHTTPException && e.statusCode == 404) {
                null
            } else {
                logger.log(Level.SEVERE, "Failed to get quota information", e)
                null
            }
        }
    }
}
