// Stand-in for the Grazie task stream text (outside code): the same class as the v3 one.
package ai.grazie.model.task.data

typealias TaskStreamText = ai.grazie.model.task.data.v3.TaskStreamText
