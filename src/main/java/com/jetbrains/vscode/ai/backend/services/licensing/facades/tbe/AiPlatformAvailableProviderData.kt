/*
 * Serializable record of one available provider, identified only by its type string.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.facades.tbe

import kotlinx.serialization.Serializable

@Serializable
data class AiPlatformAvailableProviderData(val type: String)
