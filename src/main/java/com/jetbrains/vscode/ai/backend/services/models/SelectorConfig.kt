/*
 * Holds serializable selector settings: a required model list, plus category and auto-selection
 * maps that default to empty when absent.
 */
package com.jetbrains.vscode.ai.backend.services.models

import kotlinx.serialization.Serializable

@Serializable
data class SelectorConfig(
    val models: List<ModelInfo>,
    val categories: Map<String, List<String>> = emptyMap(),
    val autoSelection: Map<String, String> = emptyMap()
)
