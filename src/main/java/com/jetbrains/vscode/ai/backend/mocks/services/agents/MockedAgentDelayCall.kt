/*
 * Serializable agent event that carries a delay in milliseconds and is written under the type name
 * MockedAgentDelayCall.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.agents

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("MockedAgentDelayCall")
data class MockedAgentDelayCall(val delayMs: Int) : MockedAgentEvent() {

}
