/*
 * Defines the tools the chat model can call, each answered by the language client. The three tool
 * objects read the model's JSON arguments and make dedicated client requests. ClientFunctionTool
 * subclasses pass the raw arguments to callCustomFunction under the tool's name. Every tool awaits
 * the client's future inside runTool, so any exception becomes Failure text for the model while
 * cancellation propagates.
 */
package ai.grazie.code.lsp.server.services.llmTools

import ai.grazie.code.lsp.server.features.FileRequest
import ai.grazie.code.lsp.server.features.FileRequestUtil
import ai.koog.agents.core.tools.ToolDescriptor
import ai.koog.agents.core.tools.ToolParameterDescriptor
import ai.koog.agents.core.tools.ToolParameterType
import com.google.gson.JsonParser
import com.jetbrains.vscode.ai.backend.CurrentCodeRequestParams
import com.jetbrains.vscode.ai.backend.CustomCallRequestParams
import com.jetbrains.vscode.ai.backend.FileRequestParams
import com.jetbrains.vscode.ai.backend.ObjectRequestParams
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.future.await

/** Runs [call], giving its failure to the model as the result. */
private suspend fun runTool(call: suspend () -> String): LLMToolExecutionResult = try {
  LLMToolExecutionResult.Success(call())
} catch (e: CancellationException) {
  // Rethrown so that a cancelled request stops the tool instead of being reported to the model as
  // a failed result.
  throw e
} catch (e: Exception) {
  // A NullPointerException without a message, for example, yields "Error: NullPointerException".
  LLMToolExecutionResult.Failure("Error: ${e.message ?: e.javaClass.simpleName}")
}

/**
 * Every parameter of these tools is typed as a string.
 */
private fun parameter(name: String, description: String) = ToolParameterDescriptor(name, description, ToolParameterType.String)

/** Reads a file of the workspace by its name. */
object GetFileTool : LLMTool {
  override val descriptor = ToolDescriptor("get_file", "Reads the content of a file of the workspace", listOf(parameter("fileName", "Name or path of the file")))

  override suspend fun execute(context: LLMToolExecutionContext, arguments: String) = runTool {
    // Arguments that do not parse into a FileRequest.WithFilename throw here, and runTool turns
    // that into a Failure.
    val request = FileRequestUtil.gson.fromJson(arguments, FileRequest.WithFilename::class.java)
    context.client.getFile(FileRequestParams(context.requestId, request.fileName, null)).await().content
  }
}

/** Finds the code objects of a name and kind. */
object GetObjectTool : LLMTool {
  override val descriptor = ToolDescriptor(
    "get_object", "Finds the code of a class, function or other object by its name",
    listOf(parameter("entityName", "Name of the object"), parameter("entityType", "Kind of the object")),
  )

  override suspend fun execute(context: LLMToolExecutionContext, arguments: String) = runTool {
    // Arguments that are not a JSON object throw here and end up as a Failure.
    val request = JsonParser.parseString(arguments).asJsonObject
    // A missing entityName makes the call throw, which becomes a Failure; a missing entityType is
    // sent as an empty string.
    val params = ObjectRequestParams(context.requestId, request.get("entityName").asString, request.get("entityType")?.asString ?: "")
    // Each object is written as "name (uri):" followed by its content, with objects separated by a
    // blank line; no objects gives an empty string.
    context.client.getObject(params).await().objects.joinToString("\n\n") { "${it.name} (${it.uri}):\n${it.content}" }
  }
}

/** Reads the code in the active editor. */
object GetCurrentCodeTool : LLMTool {
  override val descriptor = ToolDescriptor("get_current_code", "Reads the code in the active editor")

  override suspend fun execute(context: LLMToolExecutionContext, arguments: String) = runTool {
    // The model's arguments are ignored; only the request id is sent.
    context.client.getCurrentCode(CurrentCodeRequestParams(context.requestId)).await().content
  }
}

/** A tool the client runs under its own name, with the model's arguments as they are. */
abstract class ClientFunctionTool(override val descriptor: ToolDescriptor) : LLMTool {
  override suspend fun execute(context: LLMToolExecutionContext, arguments: String) = runTool {
    // The client chooses the function by descriptor.name, and the arguments reach it unparsed.
    context.client.callCustomFunction(CustomCallRequestParams(context.requestId, descriptor.name, arguments)).await().content
  }
}

/**
 * These three tools differ only in their descriptors, so the client must handle each of their
 * names as a custom function.
 */
object FindReferencesTool : ClientFunctionTool(
  ToolDescriptor("find_references", "Finds the usages of a symbol in the workspace", listOf(parameter("symbol", "Name of the symbol"))),
)

/**
 * Declares no parameters, but whatever arguments the model sends are still passed on as given.
 */
object ListOpenedFilesTool : ClientFunctionTool(ToolDescriptor("list_opened_files", "Lists the files open in the editor"))

object ListVisibleFilesTool : ClientFunctionTool(ToolDescriptor("list_visible_files", "Lists the files visible in the editor"))
