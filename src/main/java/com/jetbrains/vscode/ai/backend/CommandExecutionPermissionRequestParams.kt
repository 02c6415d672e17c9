package com.jetbrains.vscode.ai.backend

/**
 * Asks the user whether an agent may run a shell command.
 */
data class CommandExecutionPermissionRequestParams(val uuid: String, val command: String)
