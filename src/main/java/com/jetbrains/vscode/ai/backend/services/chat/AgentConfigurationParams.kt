/*
 * Agent flags; when a field is omitted, only speedMode defaults to true.
 */
package com.jetbrains.vscode.ai.backend.services.chat

data class AgentConfigurationParams(
    val nextVersionEnabled: Boolean = false,
    val readonlyMode: Boolean = false,
    val speedMode: Boolean = true,
)
