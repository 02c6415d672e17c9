package ai.grazie.code.lsp.server.services.llmTools

import ai.koog.agents.core.tools.ToolDescriptor
import com.jetbrains.vscode.ai.backend.VsCodeAiLanguageClient
import com.jetbrains.vscode.ai.backend.services.chat.ChatMode

/**
 * A tool a chat model may call: its description for the model, and its run on the arguments the
 * model gave, through the client.
 */
interface LLMTool {
  val descriptor: ToolDescriptor
  suspend fun execute(context: LLMToolExecutionContext, arguments: String): LLMToolExecutionResult
}

fun LLMTool.getToolName(): String = descriptor.name

/** The request a tool runs for. */
class LLMToolExecutionContext(val chatMode: ChatMode, val client: VsCodeAiLanguageClient, val requestId: String, val chatId: String)

/** What a tool gives back to the model. */
sealed class LLMToolExecutionResult(val content: String) {
  class Success(content: String) : LLMToolExecutionResult(content)
  class Failure(content: String) : LLMToolExecutionResult(content)
}

/** Told of each tool run, such as the usage statistics. */
interface LLMToolExecutionResultProcessor {
  fun process(tool: LLMTool, context: LLMToolExecutionContext, result: LLMToolExecutionResult)
}
