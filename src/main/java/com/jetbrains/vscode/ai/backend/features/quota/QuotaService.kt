/*
 * Quota source exposed as an observable state, which may be null, plus a suspending refresh. State
 * pairs the quota with its refill schedule.
 */
package com.jetbrains.vscode.ai.backend.features.quota

import ai.grazie.quota.Quota
import ai.grazie.quota.QuotaRefill
import kotlinx.coroutines.flow.StateFlow

interface QuotaService {

    val state: StateFlow<State?>

    suspend fun refresh()

    data class State(
        val quota: Quota,
        val refill: QuotaRefill
    )
}
