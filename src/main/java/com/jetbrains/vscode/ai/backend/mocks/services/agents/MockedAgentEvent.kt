package com.jetbrains.vscode.ai.backend.mocks.services.agents

import kotlinx.serialization.Serializable

/**
 * One event of a mocked agent session: a tool call or a pause.
 */
@Serializable
abstract class MockedAgentEvent
