package com.jetbrains.vscode.ai.backend.mocks.services.chat.features

import ai.grazie.model.task.data.v3.TaskStreamData
import ai.grazie.model.task.data.v3.TaskStreamText

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Command that generates title.
 *
 * @property inputSubstring The substring to check for in the input.
 * @property output The response to return as a result.
 */
@Serializable
@SerialName("GenerateTitleCommand")
data class GenerateTitleCommand(
  val inputSubstring: String,
  val output: String,
) : ChatFeaturesMockCommand() {
  companion object {
    /**
     * Cold flow shared by all instances; each collector gets one "default name" chunk, independent
     * of any configured output.
     */
    val defaultTitle: Flow<TaskStreamText> = flow {
      emit(TaskStreamText("default name"))
    }
  }

  /**
   * Emits the whole configured output as a single chunk; the flow is cold, so every collection
   * emits it again.
   */
  override fun execute(): Flow<TaskStreamData> = flow {
    emit(TaskStreamText(output))
  }

  // Applies only to title generation requests whose input matches the configured substring.
  override fun isApplicable(input: String, phase: ProcessingPhase): Boolean =
    containsIgnoreCase(input, inputSubstring) && phase == ProcessingPhase.TITLE_GENERATION
}
