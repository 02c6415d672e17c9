/*
 * Reply payload for "statistics/getStateEvents"; its single string value may be null.
 */
package com.jetbrains.vscode.ai.backend.features

data class StatisticsGetStateEventsResponse(
    val value: String?,
)
