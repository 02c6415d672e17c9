/*
 * Serializable response payload with one modelId string that is nullable, so it may be absent.
 */
package com.jetbrains.vscode.ai.backend.features

import kotlinx.serialization.Serializable

@Serializable
public data class GetDefaultModeIdResponse(
  val modelId: String?
)
