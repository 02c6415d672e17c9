/*
 * Serves task executions under the mock profile by asking each injected mock configuration in list
 * order, and the first one that returns a non-null flow wins. A call that none of them handles
 * raises UnknownTaskException, with the task name and the pretty-printed parameters.
 */
package com.jetbrains.vscode.ai.backend.mocks

import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.data.v3.TaskStreamData
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.roster.TasksRoster
import ai.grazie.utils.data.DataHolder
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.Flow
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Profile("mock")
@Component
class MockTasksService(
    val mockConfigurations: List<ExecutableTaskMockConfiguration>,
) : SuspendableTasksService {
  /**
   * The roster advertises a single task, code-complete-mellum with the default tag, whatever mocks
   * are configured.
   */
  override suspend fun roster(): TasksRoster = TasksRoster.of(TaskID(TaskName("code-complete-mellum"), TaskTag.default))

  override suspend fun execute(taskCall: TaskCallData, taskTag: TaskTag?): Flow<TaskStreamData> {
    mockConfigurations.firstNotNullOfOrNull { it.executeOrNull(taskCall) }?.let {
      return it
    }
    throw UnknownTaskException("Unknown task id ${taskCall.taskName.name}, parameters: ${JSON.Pretty.string(DataHolder.serializer(), taskCall.parameters)}")
  }

  /**
   * Wraps the name and parameters into a TaskCallData and delegates; the tag plays no part in
   * choosing a mock.
   */
  suspend fun execute(taskName: TaskName, taskTag: TaskTag?, parameters: DataHolder): Flow<TaskStreamData> =
    execute(TaskCallData(taskName, parameters), taskTag)
}
