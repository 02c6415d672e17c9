/*
 * Returns a mocked stream for a task call, or null when this mock doesn't apply.
 */
package com.jetbrains.vscode.ai.backend.mocks

import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.data.v3.TaskStreamData
import kotlinx.coroutines.flow.Flow

fun interface ExecutableTaskMockConfiguration {
  fun executeOrNull(taskCall: TaskCallData): Flow<TaskStreamData>?
}
