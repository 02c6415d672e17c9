package com.jetbrains.vscode.ai.backend.usagestatistics

/**
 * Where the user started the authorization from.
 */
enum class AuthorizationFlowPlace { AI_TOOLWINDOW, AI_SETTINGS }
