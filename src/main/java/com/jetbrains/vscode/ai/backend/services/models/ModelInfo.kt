/*
 * Serializable model record; only id is required, and the other fields fall back to empty or null
 * when absent.
 */
package com.jetbrains.vscode.ai.backend.services.models

import kotlinx.serialization.Serializable

@Serializable
data class ModelInfo(
  val id: String,
  val name: String = "",
  val cost: String = "",
  val tags: List<String> = emptyList(),
  val description: String? = null,
  val sinceVersion: String? = null,
)
