package com.jetbrains.vscode.ai.backend

/**
 * Asks the client for the code in the active editor.
 */
data class CurrentCodeRequestParams(val uuid: String)
