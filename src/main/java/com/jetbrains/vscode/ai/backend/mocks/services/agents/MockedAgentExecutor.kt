/*
 * Replays a scripted agent session as a flow of execution snapshots. run picks a session, then
 * goes through its events in order, running real tools through executeTool or pausing. executeTool
 * appends an AgentStep to a snapshot shared through a Ref and emits the new snapshot. run ends
 * with one copy of that snapshot marked finished, and MockedAgentRunner feeds it the registered
 * sessions.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.agents

import ai.grazie.code.agents.micro.tool.ThinkTool
import ai.grazie.code.exec.tools.execute.ShellExecuteCommandFeature
import ai.grazie.code.features.edit.EditFileTool
import ai.grazie.code.lsp.server.features.agents.AgentRunner
import ai.grazie.code.lsp.server.features.agents.execution.AgentInteractiveExecutionData
import ai.grazie.code.lsp.server.features.agents.execution.AgentStep
import ai.grazie.utils.mpp.LoggerFactory
import ai.koog.agents.core.tools.Tool
import ai.koog.agents.ext.tool.file.ListDirectoryTool
import ai.koog.agents.ext.tool.file.ReadFileTool
import com.jetbrains.vscode.ai.backend.mocks.MockInstructionsRegistrar
import java.nio.file.Path
import kotlin.jvm.internal.Ref
import kotlin.time.Duration
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

/**
 * Plays the registered agent session whose trigger the request contains: its tools run for real,
 * the shell in the request's working folder.
 */
object MockedAgentExecutor {
  val logger = LoggerFactory.create(MockedAgentExecutor::class.qualifiedName!!)

  fun run(sessions: Collection<MockedAgentSession>, request: String, workingDirectory: String): Flow<AgentInteractiveExecutionData> = flow {
    // Sessions are tried in collection order, and the first whose trigger appears anywhere in the
    // request, ignoring case, wins; with no match the flow ends without emitting anything, not
    // even a finished snapshot.
    val session = sessions.firstOrNull { request.contains(it.inputTrigger, ignoreCase = true) } ?: return@flow
    // The tool table is built again on every run, so the shell tool is bound to this request's
    // working directory.
    val tools = tools(Path.of(workingDirectory))
    // The Ref is shared with each tool action, which replaces its element after every step; the
    // final emit reads whatever it holds last.
    val data = Ref.ObjectRef<AgentInteractiveExecutionData>().apply { element = AgentInteractiveExecutionData(isFinished = false) }
    for (event in session.events) {
      // Any event that is not a MockedAgentToolCall goes to MockedAgentDelayAction.
      when (event) {
        is MockedAgentToolCall -> MockedAgentToolAction(tools, event, data) { emit(it) }()
        else -> MockedAgentDelayAction(event)()
      }
    }
    // Emitted once after all events, carrying every step gathered so far with isFinished set.
    emit(data.element.copy(isFinished = true))
  }

  @Suppress("UNCHECKED_CAST")
  suspend fun executeTool(
    tools: Map<String, Tool<*, *>>,
    data: Ref.ObjectRef<AgentInteractiveExecutionData>,
    handleInteractiveData: suspend (AgentInteractiveExecutionData) -> Unit,
    toolName: String,
    toolArgs: Any,
    delay: Duration?,
  ) {
    // getValue throws NoSuchElementException when an event names a tool missing from the table;
    // the unchecked cast lets the event's args go to execute as they are.
    val tool = tools.getValue(toolName) as Tool<Any, Any>
    // A tool exception becomes an "Error: ..." result string instead of ending the flow, so later
    // events still run.
    val result = try {
      Json.encodeToString(tool.resultSerializer, tool.execute(toolArgs, ExecuteToolDirectCallsEnabler()))
    } catch (e: Exception) {
      logger.error(e) { "Tool $toolName failed" }
      "Error: ${e.message}"
    }
    // The optional delay comes after the tool has run, before its step is recorded and emitted.
    delay?.let { delay(it) }
    // The arguments are encoded again with the tool's own args serializer for the step record.
    data.element = data.element + AgentStep(toolName, Json.encodeToString(tool.argsSerializer, toolArgs), result)
    handleInteractiveData(data.element)
  }

  /**
   * The keys are the tool names that tool-call events use: ThinkTool is keyed by its descriptor's
   * name, the others by fixed strings.
   */
  private fun tools(workingDirectory: Path): Map<String, Tool<*, *>> = mapOf(
    ThinkTool.descriptor.name to ThinkTool,
    "__read_file__" to ReadFileTool,
    "__list_directory__" to ListDirectoryTool,
    "run_in_shell" to ExecuteInShellToolNoSummarization(ShellExecuteCommandFeature(workingDirectory)),
    "edit_file" to EditFileTool,
  )
}

/** The mock profile's agent: the registered agent sessions. */
@Component
@Profile("mock")
class MockedAgentRunner(private val registrar: MockInstructionsRegistrar) : AgentRunner {
  /**
   * toList takes the registered instructions as they are when the request arrives.
   */
  override fun run(request: String, workingDirectory: String) = MockedAgentExecutor.run(registrar.agentInstructions.toList(), request, workingDirectory)
}
