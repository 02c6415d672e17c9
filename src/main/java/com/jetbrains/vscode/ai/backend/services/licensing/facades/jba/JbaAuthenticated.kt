/*
 * Authenticated account status, serialized with the type name "authenticated" so it can be told
 * apart from other status variants.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.facades.jba

import com.jetbrains.vscode.ai.backend.services.licensing.Environment
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("authenticated")
data class JbaAuthenticated(
  @Serializable(InstantIso8601Serializer::class)
  val obtainedAt: Instant,
  val environment: Environment,
  val jbAccount: JBAccount,
  val requestId: String? = null,
) : JbaStatus()
