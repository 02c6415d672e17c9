/*
 * Holds the machine and user ids returned by "statistics/getUpdatesData".
 */
package com.jetbrains.vscode.ai.backend.features

data class UpdatesConfig(
  val machineId: String,
  val userId: String,
)
