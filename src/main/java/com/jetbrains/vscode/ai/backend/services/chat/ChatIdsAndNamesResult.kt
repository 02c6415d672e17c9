/*
 * Wraps one string-to-string map pairing chat ids with their names as a single result.
 */
package com.jetbrains.vscode.ai.backend.services.chat

data class ChatIdsAndNamesResult(val idsAndNames: Map<String, String>)
