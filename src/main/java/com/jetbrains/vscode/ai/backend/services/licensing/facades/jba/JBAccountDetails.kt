package com.jetbrains.vscode.ai.backend.services.licensing.facades.jba

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The claims of the account's id token that the activation uses.
 */
@Serializable
data class JBAccountDetails(
  @SerialName("sub") val id: String? = null,
  val email: String? = null,
)
