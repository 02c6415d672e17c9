/*
 * Serializable pairing of a screen kind with an optional string payload.
 */
package com.jetbrains.vscode.ai.backend.services.licensing

import kotlinx.serialization.Serializable

@Serializable
data class ScreenDescriptor(
    val kind: ScreenKind,
    val data: String? = null
)
