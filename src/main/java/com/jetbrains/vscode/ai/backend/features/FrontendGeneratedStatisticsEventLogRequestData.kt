/*
 * Pairs a statistics group id with event data that is already serialized to a string.
 */
package com.jetbrains.vscode.ai.backend.features

data class FrontendGeneratedStatisticsEventLogRequestData(
  val groupId: String,
  val serializedData: String,
)
