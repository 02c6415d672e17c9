/*
 * Serializable record that carries the default provider name as a plain string.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.facades.tbe

import kotlinx.serialization.Serializable

@Serializable
data class AiPlatformData(val defaultProvider: String)
