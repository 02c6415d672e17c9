/*
 * Returned by ChatHandler.fixPatch as the pair of before and after texts.
 */
package com.jetbrains.vscode.ai.backend.services.chat

data class FixPatchResult(val before: String, val after: String)
