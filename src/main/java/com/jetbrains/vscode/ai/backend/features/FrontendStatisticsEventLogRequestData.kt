/*
 * Holds a statistics group id, an event id and that event's fields serialized as one string.
 */
package com.jetbrains.vscode.ai.backend.features

data class FrontendStatisticsEventLogRequestData(
  val groupId: String,
  val eventId: String,
  val serializedFields: String,
)
