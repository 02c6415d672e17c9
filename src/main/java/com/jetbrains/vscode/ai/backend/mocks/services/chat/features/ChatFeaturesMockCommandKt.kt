package com.jetbrains.vscode.ai.backend.mocks.services.chat.features

/**
 * Case-insensitive substring test; an empty inputSubstring always matches.
 */
internal fun containsIgnoreCase(input: String, inputSubstring: String): Boolean = input.contains(inputSubstring, ignoreCase = true)
