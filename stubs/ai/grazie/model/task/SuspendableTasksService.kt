// Stand-in for the Grazie task API (outside code): a task call by name with its parameters,
// answered as a stream.
package ai.grazie.model.task

import ai.grazie.model.task.data.v3.TaskStreamData
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.roster.TasksRoster
import ai.grazie.utils.data.DataHolder
import kotlinx.coroutines.flow.Flow

data class TaskCallData(val taskName: TaskName, val parameters: DataHolder)

interface SuspendableTasksService {
  suspend fun roster(): TasksRoster
  suspend fun execute(taskCall: TaskCallData, taskTag: TaskTag? = null): Flow<TaskStreamData>
}
