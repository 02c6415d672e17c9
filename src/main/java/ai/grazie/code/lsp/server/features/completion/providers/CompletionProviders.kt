/*
 * Two completion providers that run a gateway task with the completion parameters and read only
 * its streamed text parts. The Mellum task streams JSON messages carrying a first line, a rest and
 * a filter verdict for each, and the provider assembles them. The jet tasks stream plain text,
 * which is concatenated.
 */
package ai.grazie.code.lsp.server.features.completion.providers

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.code.lsp.server.features.JetTaskParameters
import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.data.v3.TaskStreamText
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.roster.TasksRoster
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.fold
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Stream events that are not text are skipped.
 */
private suspend fun SuspendableAPIGatewayClient.texts(task: String, params: JetTaskParameters) =
  tasksWithStreamData().execute(TaskCallData(TaskName(task), params.toDataHolder())).filterIsInstance<TaskStreamText>()

/**
 * Completion by the `code-complete-mellum` task: its first line, and the rest when a multiline
 * completion fits; a filtered part is dropped.
 */
class MellumCompletionProvider : CompletionProvider {
  override suspend fun isAvailable(roster: TasksRoster) = TaskName(TASK) in roster

  override suspend fun provideCompletion(completionClient: SuspendableAPIGatewayClient, params: JetTaskParameters): CharSequence {
    var firstLine = ""
    var rest = ""
    completionClient.texts(TASK, params).collect { chunk ->
      val part = Json.parseToJsonElement(chunk.text) as JsonObject
      // A message without a type, or with another type, is ignored; a later message of the same
      // type replaces the earlier value.
      when (part["type"]?.jsonPrimitive?.content) {
        "FirstLine" -> firstLine = part["completion"]!!.jsonPrimitive.content
        "FirstLineFilter" -> if (part["filtered"]!!.jsonPrimitive.boolean) firstLine = ""
        "Rest" -> rest = part["completion"]!!.jsonPrimitive.content
        "RestFilter" -> if (part["filtered"]!!.jsonPrimitive.boolean) rest = ""
      }
    }
    // An empty first line gives no completion, even if a rest arrived. For example, first line "x
    // = 1\n" and rest "y = 2" give both lines when multiline, and "x = 1" otherwise.
    return if (firstLine.isEmpty()) "" else if (params.multiline) firstLine + rest else firstLine.trimEnd('\n')
  }

  private companion object {
    const val TASK = "code-complete-mellum"
  }
}

/** Completion by the one-line or multi-line jet tasks: their text as it comes. */
class JetCompletionProvider : CompletionProvider {
  /**
   * Available when the roster has either task; the task actually called is chosen by the multiline
   * flag.
   */
  override suspend fun isAvailable(roster: TasksRoster) = TaskName(ONE_LINE) in roster || TaskName(MULTI_LINE) in roster

  override suspend fun provideCompletion(completionClient: SuspendableAPIGatewayClient, params: JetTaskParameters): CharSequence =
    completionClient.texts(if (params.multiline) MULTI_LINE else ONE_LINE, params).fold(StringBuilder()) { text, chunk -> text.append(chunk.text) }

  private companion object {
    const val ONE_LINE = "code-one-line-all-complete"
    const val MULTI_LINE = "code-multi-line-jet-all-complete"
  }
}
