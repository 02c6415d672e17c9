// Stand-in for the Grazie task stream items (outside code).
package ai.grazie.model.task.data.v3

sealed class TaskStreamData

data class TaskStreamText(val text: String) : TaskStreamData() {
  val content: String get() = text
}
