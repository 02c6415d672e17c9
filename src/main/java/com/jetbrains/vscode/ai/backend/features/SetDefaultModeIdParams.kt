/*
 * Serializable payload that pairs a ChatMode with a modelId string, which is required and never
 * null.
 */
package com.jetbrains.vscode.ai.backend.features

import com.jetbrains.vscode.ai.backend.services.chat.ChatMode
import kotlinx.serialization.Serializable

@Serializable
public data class SetDefaultModeIdParams(
  val mode: ChatMode,
  val modelId: String
)
