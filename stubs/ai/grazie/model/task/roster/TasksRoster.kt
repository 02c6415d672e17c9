// Stand-in for the Grazie task roster (outside code): the tasks a service offers.
package ai.grazie.model.task.roster

import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.id.TaskName

data class TasksRoster(val ids: List<TaskID>) {
  operator fun contains(name: TaskName): Boolean = ids.any { it.name == name }

  companion object {
    fun of(vararg ids: TaskID) = TasksRoster(ids.toList())
  }
}
