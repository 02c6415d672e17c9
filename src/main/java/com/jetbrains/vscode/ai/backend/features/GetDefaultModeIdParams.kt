/*
 * Serializable request payload that carries a single ChatMode value through kotlinx.serialization.
 */
package com.jetbrains.vscode.ai.backend.features

import com.jetbrains.vscode.ai.backend.services.chat.ChatMode
import kotlinx.serialization.Serializable

@Serializable
public data class GetDefaultModeIdParams(
  val mode: ChatMode
)
