/*
 * Serializable record that pairs an input trigger string with a list of mocked agent events.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.agents

import kotlinx.serialization.Serializable

@Serializable
data class MockedAgentSession(
  val inputTrigger: String,
  val events: List<MockedAgentEvent>,
)
