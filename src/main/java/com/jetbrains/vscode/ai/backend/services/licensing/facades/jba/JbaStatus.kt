package com.jetbrains.vscode.ai.backend.services.licensing.facades.jba

/**
 * The state of the account sign-in.
 */
sealed class JbaStatus
