/*
 * Wraps the group id sent with a "statistics/getStateEvents" request.
 */
package com.jetbrains.vscode.ai.backend.features

data class StatisticsGetStateEventsRequest(
    val groupId: String,
)
