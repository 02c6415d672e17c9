/*
 * Exposes a shell command runner as an agent tool that hands back the raw execution result instead
 * of a model-written summary. It reuses the argument and result types of ExecuteInShellTool, so
 * callers see the same schema.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.agents

import ai.grazie.code.exec.model.TerminalExecutionProvider
import ai.grazie.code.exec.tools.ExecuteInShellTool
import ai.grazie.code.exec.tools.ExecuteToolResult
import ai.grazie.code.exec.tools.execute.ExecuteCommandFeature
import ai.koog.agents.core.tools.Tool
import java.nio.file.Path
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class ExecuteInShellToolNoSummarization(
    val exec: ExecuteCommandFeature<Path>,
) : Tool<ExecuteInShellTool.Args, ExecuteToolResult>() {

    override val argsSerializer = ExecuteInShellTool.Args.serializer()
    override val resultSerializer = ExecuteToolResult.serializer()

    override val description = "Execute a command in a shell without LLM summarization."
    override val name: String = "run_in_shell"


    override suspend fun execute(args: ExecuteInShellTool.Args): ExecuteToolResult {
        // Runs with no extra environment variables; workingDir is parsed as a path and timeoutSec
        // becomes a Duration, so 30 gives 30 seconds.
        val result: TerminalExecutionProvider.ExecutionResult = exec.execute(
            command = args.command,
            customEnv = mapOf(),
            workingDirectory = Path.of(args.workingDir),
            timeout = args.timeoutSec.toDuration(DurationUnit.SECONDS)
        )

        // The summary is just the result's toString text, with kind DIRECT.
        return ExecuteToolResult(
            result,
            llmSummary = result.toString(),
            kind = ExecuteToolResult.Kind.DIRECT
        )
    }
}
