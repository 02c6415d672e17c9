/*
 * Payload sent to the client: remaining quota percent and optional hours until refill.
 */
package com.jetbrains.vscode.ai.backend.features.quota

data class QuotaInfo(
    val percent: Number,
    val refillHours: Int? = null
)
