/*
 * Immutable value of three Ints: days and hours until the quota ends, and percent remaining.
 */
package com.jetbrains.vscode.ai.backend.services

data class RemainedQuotasInfo(val endsInDays: Int, val endsInHours: Int, val remainedPercents: Int)
