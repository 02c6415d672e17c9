// Stand-in for the code execution tools (outside code): a shell command run for real.
package ai.grazie.code.exec.tools

import ai.grazie.code.exec.model.TerminalExecutionProvider
import kotlinx.serialization.Serializable

object ExecuteInShellTool {
  @Serializable
  data class Args(val command: String, val workingDir: String, val timeoutSec: Int = 60)
}

@Serializable
data class ExecuteToolResult(val result: TerminalExecutionProvider.ExecutionResult, val llmSummary: String, val kind: Kind) {
  enum class Kind { DIRECT }
}
