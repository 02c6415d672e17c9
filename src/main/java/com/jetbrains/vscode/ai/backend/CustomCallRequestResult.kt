/*
 * Holds the text content returned for a custom call request.
 */
package com.jetbrains.vscode.ai.backend

data class CustomCallRequestResult(val content: String)
