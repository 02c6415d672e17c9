// Stand-in for the code execution model (outside code).
package ai.grazie.code.exec.model

import kotlinx.serialization.Serializable

object TerminalExecutionProvider {
  @Serializable
  data class ExecutionResult(val exitCode: Int?, val output: String, val timedOut: Boolean)
}
