package com.jetbrains.vscode.ai.backend.mocks

/**
 * Thrown when a task is not recognized.
 */
class UnknownTaskException(message: String) : Exception(message)
