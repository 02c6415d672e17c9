/*
 * Converts the AI server's quota types into the activation model's, with timestamps read as epoch
 * milliseconds.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.grazie

import ai.grazie.quota.Quota
import ai.grazie.quota.QuotaRefill
import ai.grazie.utils.mpp.time.Timestamp
import com.intellij.ml.llm.activation.data.model.GrazieQuota
import com.intellij.ml.llm.activation.data.model.GrazieQuotaRefill
import kotlinx.datetime.Instant

internal fun Timestamp.toInstant(): Instant = Instant.fromEpochMilliseconds(millis)

/**
 * Both amounts become floats.
 */
internal fun Quota.toGrazieQuota() = GrazieQuota(current.amount.asFloat(), maximum.amount.asFloat(), until.toInstant())

/**
 * A null next refill time stays null.
 */
internal fun QuotaRefill.toGrazieQuotaRefill() = GrazieQuotaRefill(next?.toInstant())
