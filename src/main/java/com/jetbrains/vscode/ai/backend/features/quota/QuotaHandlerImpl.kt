/*
 * Connects QuotaService to the language client. initialized starts a coroutine that pushes every
 * quota state to the client, and refresh asks the service to reload. Any new state then reaches
 * the client through that same collector. Both launch on a private scope, so the calls return at
 * once.
 */
package com.jetbrains.vscode.ai.backend.features.quota

import ai.grazie.code.lsp.server.services.LanguageClientProvider
import ai.grazie.utils.mpp.time.Timestamp
import java.util.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import org.springframework.stereotype.Component

@Component
class QuotaHandlerImpl(
    parent: CoroutineScope,
    val languageClientProvider: LanguageClientProvider,
    private val service: QuotaService
): QuotaHandler {
    val logger: Logger = Logger.getLogger(QuotaHandlerImpl::class.qualifiedName)

    /**
     * Child of the parent's job, so cancelling the parent stops these coroutines, while one
     * failing does not cancel the rest.
     */
    private val job = SupervisorJob(parent.coroutineContext[Job])
    private val cs = CoroutineScope(Dispatchers.Default + job)

    override fun initialized() {
        cs.launch {
            // collectLatest cancels the block for an older state when a newer state arrives.
            service.state.collectLatest { state ->
                state?.let {
                    val (quota, refill) = it

                    // currentPercents is the spent share. For example, 30 spent is sent as percent
                    // 70, with refillHours null when no next refill is set.
                    logger.info { "Spent ${quota.currentPercents} of quota" }

                    // Report the remaining share of the quota to the client
                    languageClientProvider.client.setQuota(
                        QuotaInfo(
                            percent = 100 - quota.currentPercents,
                            refillHours = refill.next?.between(Timestamp.now())?.hours
                        )
                    )
                } ?: run {
                    // A null state is reported as a full quota with no refill time.
                    languageClientProvider.client.setQuota(QuotaInfo(100))
                }
            }
        }
    }

    /**
     * Sends nothing itself. New state reaches the client only if initialized started the
     * collector.
     */
    override fun refresh() {
        cs.launch {
            service.refresh()
        }
    }
}
