/*
 * Holds the text content returned for a current-code request.
 */
package com.jetbrains.vscode.ai.backend

data class CurrentCodeRequestResult(val content: String)
