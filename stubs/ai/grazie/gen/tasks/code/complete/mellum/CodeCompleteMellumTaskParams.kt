// Stand-in for the code completion task's parameters (outside code).
package ai.grazie.gen.tasks.code.complete.mellum

import kotlinx.serialization.Serializable

@Serializable
data class CodeCompleteMellumTaskParams(val filepath: String)
