/*
 * Turns the quota service's state into flows for display. Filtered flows keep the last known quota
 * and refill even after later null states. An extension function then turns them into remaining
 * days, hours and percentage. forceUpdateEverything blocks the calling thread until a refresh
 * ends.
 */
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
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlin.math.ceil

@Component
@Lazy
@Profile("real")
class QuotaManager(cs: CoroutineScope, private val quotaService: QuotaService) {
    val quotaInfo: StateFlow<Quota?> = quotaService.state.map(cs) { extractQuota(it) }
    /**
     * Exhausted and null quotas are dropped, so the value stays at the last quota with room left.
     */
    val lastAvailableQuota: StateFlow<Quota?> = quotaInfo.filter { it != null && it.current < it.maximum }.stateIn(cs, SharingStarted.Eagerly, null)
    val lastSuccessfulQuota: StateFlow<Quota?> = quotaInfo.filterNotNull().stateIn(cs, SharingStarted.Eagerly, null)
    /**
     * False until a first non-null quota arrives.
     */
    val hasEnoughQuota: StateFlow<Boolean> = lastSuccessfulQuota.map { it != null && it.current < it.maximum }.stateIn(cs, SharingStarted.Eagerly, false)
    val nextRefill: StateFlow<QuotaRefill?> = quotaService.state.map(cs) { extractRefill(it) }
    val lastAvailableNextRefill: StateFlow<QuotaRefill?> = nextRefill.filterNotNull().stateIn(cs, SharingStarted.Eagerly, null)

    fun forceUpdateEverything() {
        runBlocking {
            quotaService.refresh()
        }
    }

    private fun extractQuota(state: QuotaService.State?) = state?.quota

    private fun extractRefill(state: QuotaService.State?) = state?.refill
}

private fun Instant.hoursUntil(): Int? {
    val now = Clock.System.now()
    val diff = this - now
    // Past instants give null, not a negative count.
    if (diff.isNegative()) return null
    return diff.inWholeHours.toInt()
}

// Uses the next refill time if known, otherwise the end of the current quota period
private fun QuotaManager.hoursUntilRefill(): Int {
    val quota = lastSuccessfulQuota.value
    val refillTime = lastAvailableNextRefill.value?.next ?: quota?.until
    ?: return 0
    // Whole hours truncate, so one hour is added: 90 minutes ahead gives 1 + 1 = 2; a past time
    // gives 0.
    return Instant.fromEpochMilliseconds(refillTime.millis).hoursUntil()?.plus(1) ?: 0
}

fun QuotaManager.getRemainedQuotasInfo(): RemainedQuotasInfo {
    // With no quota yet, the result is 0 days, 0 hours and 100.
    val quota = lastSuccessfulQuota.value ?: return RemainedQuotasInfo(0, 0, 100)

    // Clamping current to maximum keeps the percentage from going negative.
    val current = if (quota.current < quota.maximum) quota.current.amount.asFloat() else quota.maximum.amount.asFloat()

    val max = quota.maximum.amount.asFloat()
    val allHours = hoursUntilRefill()
    val days = allHours / 24
    val hours = allHours % 24

    // Avoids dividing by zero.
    if (max == 0f) return RemainedQuotasInfo(days, hours, 0)

    val diff = max - current
    val percentage = 100 * diff / max
    // Remaining share rounded up: max 100, current 25.8 gives 74.2, reported as 75.
    return RemainedQuotasInfo(days, hours, ceil(percentage).toInt())
}
