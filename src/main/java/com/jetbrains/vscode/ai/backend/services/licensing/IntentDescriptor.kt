/*
 * Serializable intent: an IntentKind plus optional string data, null by default.
 */
package com.jetbrains.vscode.ai.backend.services.licensing

import kotlinx.serialization.Serializable

@Serializable
data class IntentDescriptor(
    val kind: IntentKind,
    val data: String? = null,
)
