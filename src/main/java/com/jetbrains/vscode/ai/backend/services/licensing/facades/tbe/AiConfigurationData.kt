/*
 * Holds the kotlinx-serializable configuration, a list of available providers, each an
 * AiPlatformAvailableProviderData entry.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.facades.tbe

import kotlinx.serialization.Serializable

@Serializable
data class AiConfigurationData(val availableProviders: List<AiPlatformAvailableProviderData>)
