package com.jetbrains.vscode.ai.backend.mocks.services.agents

import ai.koog.agents.core.tools.DirectToolCallsEnabler

/**
 * Marker that enables direct tool calls.
 */
internal class ExecuteToolDirectCallsEnabler : DirectToolCallsEnabler {
}
