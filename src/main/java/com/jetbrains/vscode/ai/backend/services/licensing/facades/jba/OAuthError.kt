/*
 * Deserializable OAuth error body; the JSON fields error and error_description map to code and
 * description, and both are required.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.facades.jba

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal class OAuthError(
  @SerialName("error") val code: String,
  @SerialName("error_description") val description: String
)
