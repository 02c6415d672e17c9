// Stand-in for the code engine's AI code features (outside code): each turns its call into the AI
// server's task of the same purpose and gives the streamed text.
package ai.grazie.code.features.code

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.TextRange
import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.data.v3.TaskStreamText
import ai.grazie.model.task.id.TaskName
import ai.grazie.utils.data.DataHolder
import java.nio.file.Path
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.JsonPrimitive

/** Runs the task [name] with string [parameters] and gives its text. */
abstract class TaskFeature(private val client: SuspendableAPIGatewayClient, protected val documents: DocumentProvider) {
  protected fun task(name: String, parameters: suspend () -> Map<String, String>): Flow<String> = flow {
    val call = TaskCallData(TaskName(name), DataHolder(parameters().mapValues { JsonPrimitive(it.value) }))
    emitAll(client.tasksWithStreamData().execute(call).filterIsInstance<TaskStreamText>().map { it.text })
  }

  protected suspend fun Path.text(range: TextRange): String = documents.getText(this).subSequence(range.startOffset, range.endOffset).toString()
}

/** Documents the declaration [id] at [range]: task `code-document-fleet`. */
class FleetGenerateDocumentationFeature<P, Q>(client: SuspendableAPIGatewayClient, documents: DocumentProvider) : TaskFeature(client, documents) {
  fun generate(targetFile: Path, range: TextRange, id: String): Flow<String> =
    task("code-document-fleet") { mapOf("objectName" to id, "selection" to targetFile.text(range), "filepath" to targetFile.toString()) }
}

/** Finds the errors of the code at [range]: task `code-find-errors`. */
class CodeFindErrorsFeature<P, Q>(client: SuspendableAPIGatewayClient, documents: DocumentProvider) : TaskFeature(client, documents) {
  fun generate(targetFile: Path, range: TextRange): Flow<String> =
    task("code-find-errors") { mapOf("selection" to targetFile.text(range), "filepath" to targetFile.toString()) }
}

/** Writes new code at the caret: a `code-rewrite` of an empty selection. */
class CodeGenerateFeature<P, Q>(client: SuspendableAPIGatewayClient, documents: DocumentProvider) : TaskFeature(client, documents) {
  fun generate(instructions: String, targetFile: Path, caret: Int): Flow<String> = task("code-rewrite") {
    val text = documents.getText(targetFile)
    mapOf(
      "instructions" to instructions, "selection" to "", "filepath" to targetFile.toString(),
      "prefix" to text.substring(0, caret), "suffix" to text.substring(caret),
    )
  }
}

/** Converts a snippet between languages: a `code-rewrite` of the snippet. */
class CodeConvertSnippetFeature(client: SuspendableAPIGatewayClient, documents: DocumentProvider) : TaskFeature(client, documents) {
  fun convert(source: Language, target: Language, snippet: String): Flow<String> = task("code-rewrite") {
    mapOf("instructions" to "Convert this ${source.name} code to ${target.name}", "selection" to snippet)
  }
}
