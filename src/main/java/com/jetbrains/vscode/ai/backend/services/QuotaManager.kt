package com.jetbrains.vscode.ai.backend.services

import ai.grazie.quota.Quota
import ai.grazie.quota.QuotaRefill

import com.jetbrains.vscode.ai.backend.features.quota.QuotaService
import com.jetbrains.vscode.ai.backend.map

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.runBlocking

import org.springframework.context.annotation.Lazy
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Component
@Lazy
@Profile("real")
class QuotaManager(cs: CoroutineScope, private val quotaService: QuotaService) {
    val quotaInfo: StateFlow<Quota?> = quotaService.state.map(cs) { extractQuota(it) }
    /**
     * Keeps the last quota that still had room; nulls and exhausted quotas are dropped, so the
     * value stays put once quota runs out.
     */
    val lastAvailableQuota: StateFlow<Quota?> = quotaInfo.filter { it != null && it.current < it.maximum }.stateIn(cs, SharingStarted.Eagerly, null)
    /**
     * A null state does not clear this; it holds the last quota actually received.
     */
    val lastSuccessfulQuota: StateFlow<Quota?> = quotaInfo.filterNotNull().stateIn(cs, SharingStarted.Eagerly, null)
    /**
     * Stays false until a first quota arrives.
     */
    val hasEnoughQuota: StateFlow<Boolean> = lastSuccessfulQuota.map { it != null && it.current < it.maximum }.stateIn(cs, SharingStarted.Eagerly, false)
    val nextRefill: StateFlow<QuotaRefill?> = quotaService.state.map(cs) { extractRefill(it) }
    val lastAvailableNextRefill: StateFlow<QuotaRefill?> = nextRefill.filterNotNull().stateIn(cs, SharingStarted.Eagerly, null)

    fun forceUpdateEverything() {
        // Blocks the calling thread until refresh() returns.
        runBlocking {
            quotaService.refresh()
        }
    }

    private fun extractQuota(state: QuotaService.State?) = state?.quota

    private fun extractRefill(state: QuotaService.State?) = state?.refill
}
