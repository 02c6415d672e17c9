// Stand-in for the code execution feature (outside code): runs a command in a shell process.
package ai.grazie.code.exec.tools.execute

import ai.grazie.code.exec.model.TerminalExecutionProvider
import java.io.File
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import kotlin.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

interface ExecuteCommandFeature<P> {
  suspend fun execute(command: String, customEnv: Map<String, String>, workingDirectory: P, timeout: Duration): TerminalExecutionProvider.ExecutionResult
}

/**
 * Runs the command with `sh -c` in the working folder, output and errors together; a relative
 * working folder is taken from [base].
 */
class ShellExecuteCommandFeature(private val base: Path = Path.of("")) : ExecuteCommandFeature<Path> {
  override suspend fun execute(command: String, customEnv: Map<String, String>, workingDirectory: Path, timeout: Duration) =
    withContext(Dispatchers.IO) {
      val output = File.createTempFile("shell", ".out")
      try {
        val process = ProcessBuilder("sh", "-c", command).directory(base.resolve(workingDirectory).toFile()).redirectErrorStream(true)
          .redirectOutput(output).apply { environment().putAll(customEnv) }.start()
        val finished = process.waitFor(timeout.inWholeMilliseconds, TimeUnit.MILLISECONDS)
        if (!finished) process.destroyForcibly()
        TerminalExecutionProvider.ExecutionResult(if (finished) process.exitValue() else null, output.readText(), !finished)
      } finally {
        output.delete()
      }
    }
}
