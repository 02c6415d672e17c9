package com.jetbrains.vscode.ai.backend.services.code

import ai.grazie.code.files.model.Language
import ai.grazie.code.lsp.server.features.BaseStreamingResponse
import ai.grazie.code.lsp.server.features.CancellableCoroutineManager
import ai.grazie.code.lsp.server.features.DocumentationTargetSearchingSupportHandler
import ai.grazie.code.lsp.server.features.findReasonableModificationRange
import ai.grazie.code.lsp.server.features.stringStreamToClient
import ai.grazie.code.lsp.server.features.toCETextRange
import ai.grazie.code.lsp.server.features.toLspRange
import ai.grazie.code.lsp.server.services.CodeEngineFeaturesProvider
import ai.grazie.code.lsp.server.services.LanguageClientProvider
import ai.grazie.code.lsp.server.services.LanguageId
import ai.grazie.code.lsp.server.services.LanguageService
import ai.grazie.utils.mpp.LoggerFactory

import com.jetbrains.vscode.ai.backend.services.textDocument.getLanguage
import com.jetbrains.vscode.ai.backend.services.textDocument.resolveAsURItoPath

import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.future.asDeferred
import kotlinx.coroutines.runBlocking

import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.Range
import org.springframework.stereotype.Component

@Component
class CodeHandlerImpl(private val languageClientProvider: LanguageClientProvider,
                      private val codeEngineFeaturesProvider: CodeEngineFeaturesProvider
) : CodeHandler {
  private val coroutineManager = CancellableCoroutineManager
  private val streamingMethod: String = "code/messageChunk"
  private val languageServices: MutableMap<LanguageId, LanguageService> = mutableMapOf()

  override fun addLanguageService(language: LanguageId, service: LanguageService) {
    // A later registration for the same language replaces the earlier one.
    languageServices[language] = service
  }

  override fun document(params: CodeDocumentParams): CompletableFuture<CodeDocumentResponse> {
    val codeDocumentFeature = codeEngineFeaturesProvider.codeDocumentFeature
                              ?: return CompletableFuture.failedFuture(Exception("Unauthorized"))
    val scope = UUID.randomUUID()
    val streamId = scope.toString()
    // Unlike a missing feature, an unknown file type or a language without a service or syntax
    // handler throws synchronously instead of failing the returned future.
    val language = getLanguage(params.uri)
                   ?: throw IllegalArgumentException("Unsupported file type: ${params.uri}")
    val service = languageServices[language] ?: error("No service for language: $language")
    val handler = service.syntaxHandler
                  ?: throw UnsupportedOperationException("Documentation is not supported for this language")
    val documentationTargetHandler = DocumentationTargetSearchingSupportHandler(handler)
    val client = languageClientProvider.client

    // Each target found launches its own coroutine under the same scope UUID, so cancelling that
    // scope stops all of them.
    return documentationTargetHandler.document(params, streamId) {
      targetPath, targetRange, originalText, isTarget ->
      coroutineManager.launchCancellable(scope) {
        lateinit var codeDocumentationString: String
        lateinit var documentationGotAccepted: CompletableDeferred<Boolean>

        try {
          documentationGotAccepted = CompletableDeferred()
          val codeDocumentationRaw =
            codeDocumentFeature.describeTags(
              targetPath, targetRange, originalText, client.symbolsFetcher,
              client.vcsGateway)
              .onCompletion {
                // Fires however the flow ends (normally, with an error, or by cancellation). A
                // non-accepted answer is sent whenever acceptance has not been recorded by then.
                if (!documentationGotAccepted.isCompleted) {
                  client.codeDocumentationAnswer(
                    CodeDocumentationAnswer(
                      documentable = null, accepted = false, hasCodeBlocks = false,
                      includedUnfilteredContext = false, streamId = streamId))
                  // Only the stream for the actual target reports errors to the client. Other
                  // documented ranges fail silently.
                  if (isTarget)
                    client.notifyAboutStreamError(streamId)
                }
              }.toList()
          codeDocumentationString = codeDocumentationRaw.toString()
        }
        catch (e: LlmClientException) {
          if (isTarget) {
            // isRecoverable() is compared to true, so a null result is handled like false and
            // reported as unauthorized.
            if (e.isRecoverable() == true)
              client.notifyAboutRecoverableError(streamId)
            else
              client.notifyAboutUnauthorized(streamId)
          }
          // Ends this target without sending a code range, so nothing is offered for acceptance.
          return@launchCancellable
        }
        catch (e: Exception) {
          logger.error("Unable to document", e)
          if (isTarget) {
            client.notifyAboutStreamError(streamId)
          }
          return@launchCancellable
        }

        // Invoked by the client side on acceptance. It records acceptance, completes the answer
        // and then runs the callback with true. If cancellation completes the future first, the
        // later complete call has no effect.
        val afterAcceptanceAction = {
          afterAcceptanceCallback: (Boolean) -> Unit ->
          CompletableFuture<CodeDocumentationAnswer>().also { call ->
            onCancel { call.completeExceptionally(CancellationException()) }
            documentationGotAccepted.complete(true)
            call.complete(
              CodeDocumentationAnswer(
                targetRange = documentationTargetHandler.currentTargetRange,
                documentable = codeDocumentationString,
                accepted = true,
                hasCodeBlocks = true,
                includedUnfilteredContext = false,
                streamId = streamId,
              )
            )
            afterAcceptanceCallback(true)
          }.asDeferred()
        }

        // Line and column are copied straight into LSP positions with no offset conversion.
        client.sendCodeRange(
          CodeRange(
            uri = targetPath.toUri().toString(),
            range = Range(
              Position(targetRange.start.line, targetRange.start.column),
              Position(targetRange.end.line, targetRange.end.column),
            ),
            documentable = codeDocumentationString,
            streamId = streamId,
            afterAcceptanceAction = afterAcceptanceAction,
          )
        )
      }
    }
  }

  override fun rewrite(params: CodeRewriteParams): CompletableFuture<CodeRewriteResponse> {
    val codeRewriteFeature = codeEngineFeaturesProvider.codeRewriteFeature
                             ?: return CompletableFuture.failedFuture(Exception("Unauthorized"))
    val scope = UUID.randomUUID()
    val streamId = scope.toString()
    // With no service registered for the file's language this is null, and the selection is never
    // widened.
    val languageService = languageServices[getLanguage(params.uri)]
    val startingFlower = resolveAsURItoPath(params.uri)
    val client = languageClientProvider.client

    // Blocks the calling thread until the client returns the document text, because widening the
    // range and converting it both need the text before the response can be built.
    val textDocumentText = runBlocking { client.rewriteDocumentText(startingFlower, streamId) }
    val selectedRange = params.selectedRange
    // For a rewrite, widen the selection to a syntactically reasonable range when the language supports it
    val lspTargetRange =
      (if (params.isRewrite)
        languageService?.syntaxHandler?.run { findReasonableModificationRange(selectedRange, textDocumentText) }
      else selectedRange) ?: selectedRange
    val targetRange = lspTargetRange.toCETextRange(textDocumentText)
    coroutineManager.launchCancellable(scope) {
      val allChunks =
        codeRewriteFeature.rewrite(resolveAsURItoPath(params.uri), targetRange, params.command, params.context)
          .onCompletion {
            // Sent on any completion, including errors and cancellation. The result with null
            // fields marks the end of the stream.
            client.notifyAboutRewriteResult(
              CodeRewriteResult(null, null, streamId))
          }
      client.streamString(allChunks, streamId, streamingMethod)
    }
    // Returns at once. Chunks arrive later under streamId through "code/messageChunk".
    return CompletableFuture.completedFuture(
      CodeRewriteResponse(
        streamId = streamId, range = targetRange.toLspRange(textDocumentText))
    )
  }

  override fun findErrors(params: CodeFindErrorsParams): CompletableFuture<BaseStreamingResponse> {
    val codeFindErrorsFeature = codeEngineFeaturesProvider.codeFindErrorsFeature
                                ?: return CompletableFuture.failedFuture(Exception("Unauthorized"))

    val scope = UUID.randomUUID()
    val streamId = scope.toString()
    val client = languageClientProvider.client
    coroutineManager.launchCancellable(scope) {
      val allChunks =
        codeFindErrorsFeature.findErrors(
          fileUri = resolveAsURItoPath(params.uri),
          textRange = params.range.toCETextRange(params.documentText ?: return@launchCancellable),
          fixErrors = params.fixErrors,
          vcsGateway = client.vcsGateway,
        )
      client.streamString(allChunks, streamId, streamingMethod)
    }
    return CompletableFuture.completedFuture(BaseStreamingResponse(streamId = streamId))
  }

  override fun generate(params: CodeGenerateParams): CompletableFuture<BaseStreamingResponse> {
    val codeGenerateFeature = codeEngineFeaturesProvider.codeGenerateFeature
                              ?: return CompletableFuture.failedFuture(Exception("Unauthorized"))

    val scope = UUID.randomUUID()
    val streamId = scope.toString()
    val client = languageClientProvider.client
    coroutineManager.launchCancellable(scope) {
      val generations = codeGenerateFeature.generate(params.context,
                                                     resolveAsURItoPath(params.uri),
                                                     params.range.toCETextRange(params.documentText
                                                                                ?: return@launchCancellable),
                                                     streamId,
                                                     client.symbolsFetcher, client.vcsGateway,
                                                     params.generatePrompt,
                                                     includeUnfilteredContext = true)
        .onCompletion {
          client.notifyAboutGenerationResult(
            CodeGenerationResult(result = null, streamId = streamId, moreCodeBlocks = false))
        }
      client.streamString(generations, streamId, streamingMethod)
    }
    return CompletableFuture.completedFuture(BaseStreamingResponse(streamId = streamId))
  }

  override fun explain(params: CodeExplainParams): CompletableFuture<BaseStreamingResponse> {
    val codeExplainFeature = codeEngineFeaturesProvider.codeExplainFeature
                             ?: return CompletableFuture.failedFuture(Exception("Unauthorized"))
    val scope = UUID.randomUUID()
    val streamId = scope.toString()
    val client = languageClientProvider.client
    coroutineManager.launchCancellable(scope) {

      val allChunks = codeExplainFeature.explain(

        uri = resolveAsURItoPath(params.uri),
        textRange = params.range.toCETextRange(params.documentText ?: return@launchCancellable),
        conversationId = params.conversationId,
        context = params.context
      )
        .onCompletion {
          client.notifyAboutExplanationResult(
            CodeExplainResult(
              streamId = streamId, resultId = streamId,
              marker = FLOW_END_MARKER))
        }
      client.streamString(allChunks, streamId, streamingMethod)
    }
    return CompletableFuture.completedFuture(BaseStreamingResponse(streamId = streamId))
  }

  override fun convertSnippet(params: CodeConvertSnippetParams): CompletableFuture<BaseStreamingResponse> {
    val codeConvertSnippetFeature = codeEngineFeaturesProvider.codeConvertSnippetFeature
                                    ?: return CompletableFuture.failedFuture(Exception("Unauthorized"))
    val scope = UUID.randomUUID()
    val streamId = scope.toString()
    val client = languageClientProvider.client
    coroutineManager.launchCancellable(scope) {
      stringStreamToClient(
        codeConvertSnippetFeature.convert(
          Language.findByNameOrUnknown(params.sourceLanguage),
          Language.findByNameOrUnknown(params.targetLanguage),
          params.snippet
        ),
        streamId,
        streamingMethod,
        client,
        false
      )
    }
    return CompletableFuture.completedFuture(BaseStreamingResponse(streamId = streamId))
  }

  companion object {
    private val logger = LoggerFactory.create(CodeHandlerImpl::class.qualifiedName!!)
  }
}
