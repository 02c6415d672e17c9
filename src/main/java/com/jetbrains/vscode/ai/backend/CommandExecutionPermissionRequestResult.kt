package com.jetbrains.vscode.ai.backend

/**
 * The user's answer to a command execution request.
 */
data class CommandExecutionPermissionRequestResult(val allowed: Boolean)
