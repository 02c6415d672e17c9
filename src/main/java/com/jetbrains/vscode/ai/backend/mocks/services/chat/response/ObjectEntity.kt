/*
 * Holds an entity's name and type as a kotlinx-serializable pair of strings.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.chat.response

import kotlinx.serialization.Serializable

@Serializable
data class ObjectEntity(
    val entityName: String,
    val entityType: String
)
