/*
 * Pairs a token string with its expiry instant, which is serialized as ISO-8601 timestamp text.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.facades

import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

@Serializable
data class TokenWithExpires(val token: String, @Serializable(with = InstantIso8601Serializer::class) val expires: Instant)
