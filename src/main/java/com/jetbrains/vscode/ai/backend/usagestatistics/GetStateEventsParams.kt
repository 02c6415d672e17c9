/*
 * Request parameter naming the group whose state events are wanted.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics

data class GetStateEventsParams(val groupId: String)
