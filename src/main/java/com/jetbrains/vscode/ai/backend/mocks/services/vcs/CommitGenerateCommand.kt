/*
 * Serializable mock instruction, tagged "CommitGenerateCommand", that pairs a diff fragment with
 * the text items to stream back.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.vcs

import com.jetbrains.vscode.ai.backend.mocks.MockCommand
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("CommitGenerateCommand")
data class CommitGenerateCommand(val diff:String, val items:List<String>): MockCommand() {
}
