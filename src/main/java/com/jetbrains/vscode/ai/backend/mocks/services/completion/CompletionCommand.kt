/*
 * A serializable mock completion command that pairs a file path with its list of completion item
 * strings.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.completion

import com.jetbrains.vscode.ai.backend.mocks.MockCommand

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName keeps the serialized name fixed even if the class is renamed or moved to another
 * package.
 */
@Serializable
@SerialName("CompletionCommand")
internal data class CompletionCommand(
    val filePath: String,
    val items: List<String>
) : MockCommand()
