/*
 * Pairs a statistics group id with action data of any type.
 */
package com.jetbrains.vscode.ai.backend.features

data class BackendStatisticsEventLogRequestData(
  val groupId: String,
  val actionData: Any,
)
