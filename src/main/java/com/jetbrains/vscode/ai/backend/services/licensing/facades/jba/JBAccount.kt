/*
 * Holds a token response whose snake_case JSON keys, such as id_token and expires_in, are mapped
 * onto camelCase properties by SerialName.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.facades.jba

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class JBAccount(
  @SerialName("id_token")
  val idToken: String,
  @SerialName("refresh_token")
  val refreshToken: String,
  @SerialName("expires_in")
  val expiresIn: Int,
  @SerialName("access_token")
  val accessToken: String,
  @SerialName("scope")
  val scope: String,
  @SerialName("token_type")
  val tokenType: String
)
