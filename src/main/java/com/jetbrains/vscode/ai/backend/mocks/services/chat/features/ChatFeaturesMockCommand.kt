/*
 * Sets the contract for chat feature mocks: a command is picked by testing the input text and the
 * processing phase, and its execute method then supplies the streamed reply.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.chat.features

import ai.grazie.model.task.data.v3.TaskStreamData

import com.jetbrains.vscode.ai.backend.mocks.MockCommand

import kotlinx.coroutines.flow.Flow

abstract class ChatFeaturesMockCommand : MockCommand() {
    abstract fun isApplicable(input: String, phase: ProcessingPhase): Boolean

    abstract fun execute(): Flow<TaskStreamData>
}

/**
 * Case-insensitive substring test, for use by isApplicable implementations.
 */
internal fun containsIgnoreCase(input: String, inputSubstring: String): Boolean = input.contains(inputSubstring, ignoreCase = true)
