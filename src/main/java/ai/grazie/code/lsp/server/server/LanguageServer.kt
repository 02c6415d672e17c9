/*
 * Runs the LSP lifecycle for the AI server. initialize registers one LanguageService for each
 * LanguageId with both the text document service and the code handler, stores the workspace
 * folders, and advertises incremental sync and code actions. initialized starts a collector on the
 * shared scope that hands each authorisation context to authorized, which refreshes the clients
 * and then the code features. shutdown stops only that collector and records that it came; exit
 * cancels the whole scope and completes exitSignal with that record. The @JsonDelegate getters add
 * the JSON-RPC methods of their handlers to this server's endpoint.
 */
package ai.grazie.code.lsp.server.server

import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.features.CodeActionsHandler
import ai.grazie.code.lsp.server.services.CodeEngineFeaturesProvider
import ai.grazie.code.lsp.server.services.LanguageClientProvider
import ai.grazie.code.lsp.server.services.LanguageId
import ai.grazie.code.lsp.server.services.LanguageService
import ai.grazie.code.lsp.server.services.VsCodeAiWorkspaceService
import com.jetbrains.vscode.ai.backend.VsCodeAiLanguageClient
import com.jetbrains.vscode.ai.backend.logging.LspExceptionsNotifier
import com.jetbrains.vscode.ai.backend.services.cancellation.CancellationHandler
import com.jetbrains.vscode.ai.backend.services.chat.ChatHandler
import com.jetbrains.vscode.ai.backend.services.code.CodeHandler
import com.jetbrains.vscode.ai.backend.services.models.ModelsHandler
import com.jetbrains.vscode.ai.backend.services.textDocument.EnrichedTextDocumentService
import com.jetbrains.vscode.ai.backend.services.textDocument.TextDocumentServiceV318
import com.jetbrains.vscode.ai.backend.services.vcs.VcsHandler
import java.util.concurrent.CompletableFuture
import java.util.logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.eclipse.lsp4j.CodeActionOptions
import org.eclipse.lsp4j.InitializeParams
import org.eclipse.lsp4j.InitializeResult
import org.eclipse.lsp4j.InitializedParams
import org.eclipse.lsp4j.ServerCapabilities
import org.eclipse.lsp4j.ServerInfo
import org.eclipse.lsp4j.TextDocumentSyncKind
import org.eclipse.lsp4j.jsonrpc.messages.Either
import org.eclipse.lsp4j.jsonrpc.services.JsonDelegate
import org.eclipse.lsp4j.services.LanguageClient
import org.eclipse.lsp4j.services.LanguageClientAware
import org.eclipse.lsp4j.services.TextDocumentService
import org.eclipse.lsp4j.services.WorkspaceService

/**
 * The LSP lifecycle and the services every AI language server offers. The authorisation context is
 * followed from `initialized` on: each value reaches [authorized], null while it has no token.
 */
abstract class LanguageServer(
  private val grazieContextProvider: GrazieContextProvider,
  private val languageClientProvider: LanguageClientProvider,
  private val clients: Clients,
  private val codeEngineFeaturesProvider: CodeEngineFeaturesProvider,
  private val codeActionsHandler: CodeActionsHandler,
  private val textDocumentService: EnrichedTextDocumentService,
  @get:JsonDelegate val textDocumentServiceV318: TextDocumentServiceV318,
  @JvmField protected val workspaceService: VsCodeAiWorkspaceService,
  @get:JsonDelegate val vcsHandler: VcsHandler,
  @get:JsonDelegate val chatService: ChatHandler,
  @get:JsonDelegate val codeHandler: CodeHandler,
  @get:JsonDelegate val modelsService: ModelsHandler,
  @get:JsonDelegate val cancellationHandler: CancellationHandler,
) : org.eclipse.lsp4j.services.LanguageServer, LanguageClientAware {
  /**
   * SupervisorJob keeps a failing child from cancelling the scope or its other children; only exit
   * cancels all of it.
   */
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
  /**
   * Set by initialized; while it is null, shutdown has no collector to cancel.
   */
  private var contextCollector: Job? = null
  @Volatile
  private var shutdownReceived = false

  /** Completes on `exit` (true when `shutdown` came first), or with false when the input ends. */
  val exitSignal = CompletableFuture<Boolean>()

  override fun initialize(params: InitializeParams): CompletableFuture<InitializeResult> {
    // There are four entries, Kotlin, Java, Python and Unknown, and both services get the same
    // LanguageService instance for each language.
    languageServices().forEach { (language, service) ->
      textDocumentService.addLanguageService(language, service)
      codeHandler.addLanguageService(language, service)
    }
    // Replaces any folders held before; a null list from the client leaves the list empty.
    workspaceService.setWorkspaceFolders(params.workspaceFolders)
    val capabilities = ServerCapabilities().apply {
      setTextDocumentSync(TextDocumentSyncKind.Incremental)
      // The right side of the Either carries an options object rather than a plain boolean.
      codeActionProvider = Either.forRight(CodeActionOptions())
    }
    // The result is complete at once, with no asynchronous work behind it.
    return CompletableFuture.completedFuture(InitializeResult(capabilities, ServerInfo("ai-backend")))
  }

  override fun initialized(params: InitializedParams?) {
    contextCollector = scope.launch {
      // A StateFlow first emits its current value, so the present context is applied at once.
      // collectLatest cancels an authorized call that is still running when a newer value arrives.
      // A context whose token is null becomes null, so authorized(null) drops the clients and
      // features.
      grazieContextProvider.grazieContext.collectLatest { ctx ->
        authorized(ctx?.takeIf { it.token != null })
      }
    }
  }

  /**
   * An override keeps clients and features current only if it calls this implementation.
   */
  open suspend fun authorized(grazieContext: GrazieContext?) {
    // Clients come first because CodeEngineFeaturesProvider.update reads clients.featuresClient
    // when it builds the features.
    clients.update(grazieContext)
    codeEngineFeaturesProvider.update(grazieContext)
  }

  override fun shutdown(): CompletableFuture<Any> {
    // Set before the collector is cancelled, so a later exit reports that a shutdown came.
    shutdownReceived = true
    contextCollector?.cancel()
    return CompletableFuture.completedFuture(null)
  }

  override fun exit() {
    // Also stops the context collector when exit arrives without a preceding shutdown.
    scope.cancel()
    // Only the first completion counts. An exit after shutdown gives true, and an exit without it
    // gives false.
    exitSignal.complete(shutdownReceived)
  }

  override fun getTextDocumentService(): TextDocumentService = textDocumentService

  override fun getWorkspaceService(): WorkspaceService = workspaceService

  override fun connect(client: LanguageClient) {
    // The proxy must be built for VsCodeAiLanguageClient; any other client type makes this cast
    // throw ClassCastException.
    languageClientProvider.client = client as VsCodeAiLanguageClient
    // "" names the root logger, so the handler sees records from every logger that passes them to
    // its parents. Each connect adds one more handler.
    Logger.getLogger("").addHandler(LspExceptionsNotifier(client))
  }

  /** One service for each parseable language, and one for any other file. */
  private fun languageServices(): Map<LanguageId, LanguageService> = LanguageService.create(clients)
}
