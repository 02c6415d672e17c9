/*
 * Sends AI code tasks to the server. Each task feature passes a task name and a map of string
 * parameters to TaskFeature.task and receives the answer as a Flow of strings. The commit-message
 * feature first runs git to collect its diff. CodeEngineFeaturesProvider holds all seven features.
 * The language server calls its update with each authorisation context: update rebuilds every
 * feature on the current features client, or sets every field to null when the context is null, so
 * callers must handle null.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.code.features.code.CodeConvertSnippetFeature
import ai.grazie.code.features.code.CodeFindErrorsFeature
import ai.grazie.code.features.code.CodeGenerateFeature
import ai.grazie.code.features.code.FleetGenerateDocumentationFeature
import ai.grazie.code.features.code.TaskFeature
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.TextRange
import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.features.LSPDocumentProvider
import ai.grazie.code.lsp.server.server.GrazieContext
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import org.springframework.stereotype.Component

/** Rewrites the code at [rangeToModify] as [instructions] ask: task `code-rewrite`. */
class CodeRewriteFeature<P, Q>(client: SuspendableAPIGatewayClient, documents: DocumentProvider) : TaskFeature(client, documents) {
  /**
   * The selected text is read from the file through text(rangeToModify). The task receives that
   * text, not the range offsets.
   */
  fun generate(instructions: String, targetFile: Path, rangeToModify: TextRange): Flow<String> = task("code-rewrite") {
    mapOf("instructions" to instructions, "selection" to targetFile.text(rangeToModify), "filepath" to targetFile.toString())
  }
}

/** Explains the code at [range]: task `code-explain`. */
class CodeExplainFeature<P, Q>(client: SuspendableAPIGatewayClient, documents: DocumentProvider) : TaskFeature(client, documents) {
  /**
   * Takes the same selection and filepath parameters as code-rewrite, but no instructions.
   */
  fun generate(targetFile: Path, range: TextRange): Flow<String> =
    task("code-explain") { mapOf("selection" to targetFile.text(range), "filepath" to targetFile.toString()) }
}

/**
 * Writes a commit message for the changes of the repositories, from their `git diff` (against HEAD,
 * or of the staged changes only), limited to [files] when given: task `vcs-generate-commit-message`.
 */
class CommitMessageFeature(client: SuspendableAPIGatewayClient, documents: DocumentProvider) : TaskFeature(client, documents) {
  /**
   * Diffs are joined with a newline in the order of repositories. An empty repository list sends
   * an empty diff.
   */
  fun generate(repositories: List<Path>, files: List<Path>, withUnstaged: Boolean): Flow<String> = task("vcs-generate-commit-message") {
    mapOf("diff" to repositories.map { diff(it, files, withUnstaged) }.joinToString("\n"))
  }

  /**
   * Runs on the IO dispatcher because reading the output and waiting for the process both block.
   */
  private suspend fun diff(repository: Path, files: List<Path>, withUnstaged: Boolean): String = withContext(Dispatchers.IO) {
    // "--" keeps a file name from being read as a revision. With no files, the whole repository is
    // diffed. With withUnstaged, HEAD gives the staged and unstaged changes together; without it,
    // --cached gives only the staged ones.
    val command = listOf("git", "-C", repository.toString(), "diff", if (withUnstaged) "HEAD" else "--cached", "--") + files.map { it.toString() }
    // stderr is merged into the output, so git's error text reaches the message of the check
    // below.
    val process = ProcessBuilder(command).redirectErrorStream(true).start()
    // The output is read to its end before waiting. This keeps a large diff from filling the pipe
    // and stalling git.
    val output = process.inputStream.bufferedReader().readText()
    // Throws IllegalStateException if git runs past 60 seconds or exits non-zero. Because &&
    // short-circuits, exitValue is never called on a process that is still running.
    check(process.waitFor(60, TimeUnit.SECONDS) && process.exitValue() == 0) { "git diff failed in $repository: $output" }
    output
  }
}

/**
 * The AI code features of the current authorisation; each is null while there is none.
 */
@Component
class CodeEngineFeaturesProvider(private val clients: Clients) {
  /**
   * Written only by update, all seven together, so between two updates they all come from the same
   * client or are all null.
   */
  var codeDocumentFeature: FleetGenerateDocumentationFeature<Path, Path>? = null
  var codeRewriteFeature: CodeRewriteFeature<Path, Path>? = null
  var codeFindErrorsFeature: CodeFindErrorsFeature<Path, Path>? = null
  var codeGenerateFeature: CodeGenerateFeature<Path, Path>? = null
  var codeExplainFeature: CodeExplainFeature<Path, Path>? = null
  var codeConvertSnippetFeature: CodeConvertSnippetFeature? = null
  var commitMessageFeature: CommitMessageFeature? = null

  /** Builds the features on the features client of [ctx], or drops them without one. */
  fun update(ctx: GrazieContext?) {
    // Only the null state of ctx matters here. The client comes from clients, which
    // LanguageServer.authorized updates before this runs.
    val client = ctx?.let { clients.featuresClient.get() }
    // One shared document provider object serves every feature.
    val documents = LSPDocumentProvider
    codeDocumentFeature = client?.let { FleetGenerateDocumentationFeature(it, documents) }
    codeRewriteFeature = client?.let { CodeRewriteFeature(it, documents) }
    codeFindErrorsFeature = client?.let { CodeFindErrorsFeature(it, documents) }
    codeGenerateFeature = client?.let { CodeGenerateFeature(it, documents) }
    codeExplainFeature = client?.let { CodeExplainFeature(it, documents) }
    codeConvertSnippetFeature = client?.let { CodeConvertSnippetFeature(it, documents) }
    commitMessageFeature = client?.let { CommitMessageFeature(it, documents) }
  }
}
