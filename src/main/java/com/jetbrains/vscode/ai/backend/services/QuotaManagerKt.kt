@file:JvmName("QuotaManagerKt")

package com.jetbrains.vscode.ai.backend.services

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

import kotlin.math.ceil

private fun Instant.hoursUntil(): Int? {
    val now = Clock.System.now()
    val diff = this - now
    // A refill time already past yields null, which callers turn into 0.
    if (diff.isNegative()) return null
    return diff.inWholeHours.toInt()
}

// Uses the next refill time if known, otherwise the end of the current quota period
private fun QuotaManager.hoursUntilRefill(): Int {
    val quota = lastSuccessfulQuota.value
    val refillTime = lastAvailableNextRefill.value?.next ?: quota?.until
    ?: return 0
    // Adds 1 because whole hours truncate, e.g. 30 minutes left gives 0 hours, reported as 1.
    return Instant.fromEpochMilliseconds(refillTime.millis).hoursUntil()?.plus(1) ?: 0
}

fun QuotaManager.getRemainedQuotasInfo(): RemainedQuotasInfo {
    val quota = lastSuccessfulQuota.value ?: return RemainedQuotasInfo(0, 0, 100)

    // Clamping current to max keeps the percentage from going negative.
    val current = if (quota.current < quota.maximum) quota.current.amount.asFloat() else quota.maximum.amount.asFloat()

    val max = quota.maximum.amount.asFloat()
    val allHours = hoursUntilRefill()
    val days = allHours / 24
    val hours = allHours % 24

    // Avoids dividing by zero.
    if (max == 0f) return RemainedQuotasInfo(days, hours, 0)

    val diff = max - current
    // E.g. max 200, current 50 gives 75.
    val percentage = 100 * diff / max
    return RemainedQuotasInfo(days, hours, ceil(percentage).toInt())
}
