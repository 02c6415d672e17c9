/*
 * Carries one setting's id, type name and value, all as strings.
 */
package com.jetbrains.vscode.ai.backend.features

data class SettingDescriptor(
    val id: String,
    val type: String,
    val value: String,
)
