// Stand-in for the Grazie task identifiers (outside code).
package ai.grazie.model.task.id

data class TaskName(val name: String)

data class TaskTag(val tag: String) {
  companion object {
    val default = TaskTag("default")
  }
}

data class TaskID(val name: TaskName, val tag: TaskTag)
