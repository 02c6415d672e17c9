/*
 * Serializable mocked agent event naming a tool, its JSON arguments and an optional result delay
 * in milliseconds.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.agents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
@SerialName("MockedAgentToolCall")
data class MockedAgentToolCall(
  val toolName: String,
  val args: JsonObject,
  val resultDelayMs: Int? = null,
) : MockedAgentEvent()
