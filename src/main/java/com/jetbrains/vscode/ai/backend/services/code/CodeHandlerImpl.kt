/*
 * Serves code-assist requests (documentation, rewrite, error finding, generation, explanation and
 * snippet conversion) and streams their results back to the editor client. Each request first
 * checks that the matching feature from CodeEngineFeaturesProvider is present, then makes a random
 * UUID. That UUID keys the cancellable job in CancellableCoroutineManager and is the id returned
 * to the client. Document and rewrite complete their future inside the job, once a range has been
 * computed, and then run the streaming step. The other requests answer at once with the id. Syntax
 * handlers come from the language services registered through addLanguageService, and
 * getFileCharacters supplies file text either from already opened documents or from the client.
 */
package com.jetbrains.vscode.ai.backend.services.code

import ai.grazie.code.lsp.server.features.BaseStreamingResponse
import ai.grazie.code.lsp.server.features.CancellableCoroutineManager
import ai.grazie.code.lsp.server.features.DocumentationTargetSearchingSupportHandler
import ai.grazie.code.lsp.server.features.LSPDocumentProvider
import ai.grazie.code.lsp.server.features.charsByPath
import ai.grazie.code.lsp.server.features.findReasonableModificationRange
import ai.grazie.code.lsp.server.features.toCETextRange
import ai.grazie.code.lsp.server.services.CodeEngineFeaturesProvider
import ai.grazie.code.lsp.server.services.LanguageClientProvider
import ai.grazie.code.lsp.server.services.LanguageId
import ai.grazie.code.lsp.server.services.LanguageService
import ai.grazie.utils.mpp.LoggerFactory
import com.jetbrains.vscode.ai.backend.FileRequestParams
import com.jetbrains.vscode.ai.backend.VsCodeAiLanguageClient
import com.jetbrains.vscode.ai.backend.services.textDocument.getLanguage
import com.jetbrains.vscode.ai.backend.services.textDocument.resolveAsURItoPath
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.CompletableFuture
import kotlin.io.path.name
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.springframework.stereotype.Component

/**
 * A Spring component, so the client provider and the features provider come in through constructor
 * injection, and the languageServices map starts empty until addLanguageService fills it.
 */
@Component
class CodeHandlerImpl(private val languageClientProvider: LanguageClientProvider,
                      private val codeEngineFeaturesProvider: CodeEngineFeaturesProvider
) : CodeHandler {
  private val coroutineManager = CancellableCoroutineManager
  internal val streamingMethod: String = "$CODE_PREFIX/messageChunk"
  /**
   * With a SupervisorJob, a failing child coroutine does not cancel the scope or its sibling
   * coroutines.
   */
  internal val handlerScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  private val languageServices: MutableMap<LanguageId, LanguageService> = mutableMapOf()

  override fun addLanguageService(language: LanguageId, service: LanguageService) {
    // A later call for the same LanguageId replaces the service registered before it.
    languageServices[language] = service
  }

  /**
   * Answers with the place the comment goes once the declaration is found; the comment then streams.
   */
  override fun document(params: CodeDocumentParams): CompletableFuture<CodeDocumentResponse> {
    // If the feature is absent, the request fails with "Unauthorized" before any id is made or any
    // work is launched.
    val feature = codeEngineFeaturesProvider.codeDocumentFeature ?: return unauthorized()
    // Documentation needs a syntax handler, so a URI with no known language, no registered
    // service, or a service without a handler fails at once.
    val handler = getLanguage(params.uri)?.let { languageServices[it]?.syntaxHandler }
      ?: return CompletableFuture.failedFuture(UnsupportedOperationException("Documentation is not supported for ${params.uri}"))
    val uuid = UUID.randomUUID()
    val uuidAsString = uuid.toString()
    val client = languageClientProvider.client
    val response = CompletableFuture<CodeDocumentResponse>()
    // The job is keyed by the same UUID that is sent to the client, so the client can refer to
    // this work by that id.
    coroutineManager.launchCancellable(uuid) {
      val targetFile = params.uri.resolveAsURItoPath()
      val docHandler = DocumentationTargetSearchingSupportHandler(handler)
      // If the file cannot be read or no target is found, the future fails and
      // DocumentCodeCoroutine never runs.
      val target = try {
        docHandler.findTarget(getFileCharacters(client, targetFile, uuidAsString), params.selectedRange)
      } catch (e: Exception) {
        response.completeExceptionally(e)
        return@launchCancellable
      }
      // The future is completed before streaming starts, so the caller gets the id and insertion
      // range while the same coroutine goes on generating.
      response.complete(CodeDocumentResponse(uuidAsString, target.rangeToInsert))
      DocumentCodeCoroutine(client, uuid, this@CodeHandlerImpl, feature, targetFile, target.range, target.id, uuidAsString, docHandler, target.addNewlineAfter)()
    }
    return response
  }

  /**
   * Answers with the range that is rewritten: for a rewrite, the selection widened to whole syntax nodes
   * where the language has a syntax, else the selection; the new code then streams.
   */
  override fun rewrite(params: CodeRewriteParams): CompletableFuture<CodeRewriteResponse> {
    val feature = codeEngineFeaturesProvider.codeRewriteFeature ?: return unauthorized()
    // Unlike document, a missing handler here is allowed: the rewrite then falls back to the plain
    // selection.
    val handler = getLanguage(params.uri)?.let { languageServices[it]?.syntaxHandler }
    val uuid = UUID.randomUUID()
    val uuidAsString = uuid.toString()
    val client = languageClientProvider.client
    val response = CompletableFuture<CodeRewriteResponse>()
    coroutineManager.launchCancellable(uuid) {
      val text = try {
        RewriteDocumentText(client, params.uri.resolveAsURItoPath(), uuidAsString)()
      } catch (e: Exception) {
        response.completeExceptionally(e)
        return@launchCancellable
      }
      // When isRewrite is false, or the handler is null or returns null, selectedRange is used
      // unchanged; the chosen range is converted to a text range against the same text snapshot.
      val lspRange = (if (params.isRewrite) handler?.findReasonableModificationRange(params.selectedRange, text) else null) ?: params.selectedRange
      response.complete(CodeRewriteResponse(uuidAsString, lspRange))
      RewriteTimed(params, client, uuid, this@CodeHandlerImpl, feature, lspRange.toCETextRange(text), uuidAsString)()
    }
    return response
  }

  override fun findErrors(params: CodeFindErrorsParams): CompletableFuture<BaseStreamingResponse> {
    val feature = codeEngineFeaturesProvider.codeFindErrorsFeature ?: return unauthorized()
    val uuid = UUID.randomUUID()
    // The future completes with the id right after findErrors is called; it does not wait for any
    // result of that work.
    findErrors(params, languageClientProvider.client, uuid, feature, uuid.toString())
    return CompletableFuture.completedFuture(BaseStreamingResponse(uuid.toString()))
  }

  override fun generate(params: CodeGenerateParams): CompletableFuture<BaseStreamingResponse> {
    val feature = codeEngineFeaturesProvider.codeGenerateFeature ?: return unauthorized()
    val uuid = UUID.randomUUID()
    generate(params, languageClientProvider.client, uuid, feature, uuid.toString())
    return CompletableFuture.completedFuture(BaseStreamingResponse(uuid.toString()))
  }

  override fun explain(params: CodeExplainParams): CompletableFuture<BaseStreamingResponse> {
    val feature = codeEngineFeaturesProvider.codeExplainFeature ?: return unauthorized()
    val uuid = UUID.randomUUID()
    val client = languageClientProvider.client
    // The explanation runs as a cancellable job under the UUID, while the id is returned without
    // waiting for it.
    coroutineManager.launchCancellable(uuid) { ExplainCodeCoroutine(params, client, uuid, this@CodeHandlerImpl, feature, uuid.toString())() }
    return CompletableFuture.completedFuture(BaseStreamingResponse(uuid.toString()))
  }

  override fun convertSnippet(params: CodeConvertSnippetParams): CompletableFuture<BaseStreamingResponse> {
    val feature = codeEngineFeaturesProvider.codeConvertSnippetFeature ?: return unauthorized()
    val uuid = UUID.randomUUID()
    // This uses the launchCancellable overload that takes a task object instead of a lambda.
    coroutineManager.launchCancellable(uuid, ConvertSnippetTask(languageClientProvider.client, uuid, this, feature, params, uuid.toString()))
    return CompletableFuture.completedFuture(BaseStreamingResponse(uuid.toString()))
  }

  /**
   * Being generic, this one failure helper serves every response type above.
   */
  private fun <T> unauthorized(): CompletableFuture<T> = CompletableFuture.failedFuture(Exception("Unauthorized"))

  companion object {
    internal val logger = LoggerFactory.create(CodeHandlerImpl::class.qualifiedName!!)
  }
}

suspend fun getFileCharacters(
  languageClient: VsCodeAiLanguageClient,
  targetFile: Path,
  uuidAsString: String,
): CharSequence {
    // A file whose URI is not yet among the opened documents is fetched from the client; otherwise
    // the provider's stored characters are used.
    return if(targetFile.toUri() !in LSPDocumentProvider.openedFiles) {
        // get() blocks the calling thread until the client returns the file content.
        val api = languageClient.getFile(
            FileRequestParams(
                uuidAsString,
                targetFile.name,
                targetFile.toUri().toString()
            )
        ).get()

        // Registering the content means later calls for the same path take the else branch instead
        // of asking the client again.
        LSPDocumentProvider.openDocument(
            targetFile,
            api.content,
        )

        api.content
    } else {
        LSPDocumentProvider.charsByPath(targetFile)
    }
}
