/*
 * Runs the editor extension's AI language server as a Spring component on top of the shared
 * LanguageServer, adding the extension's own JSON-RPC endpoints. Properties and getters marked
 * JsonDelegate hand handlers and proxies to lsp4j, which routes the matching requests and
 * notifications to them. At startup, initialized pushes workspace state to the client. Once
 * authorization settles, authorized sends an "auth/notify" message with the state, the e-mail and
 * whether the activation is enterprise. On exit, the server cancels its coroutine job and waits
 * for it to finish.
 */
package com.jetbrains.vscode.ai.backend

import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.features.CodeActionsHandler
import ai.grazie.code.lsp.server.server.GrazieContext
import ai.grazie.code.lsp.server.server.GrazieContextProvider
import ai.grazie.code.lsp.server.server.LanguageServer
import ai.grazie.code.lsp.server.services.CodeEngineFeaturesProvider
import ai.grazie.code.lsp.server.services.LanguageClientProvider
import ai.grazie.code.lsp.server.services.VsCodeAiWorkspaceService
import com.intellij.ml.llm.activation.data.model.JbaAuthStatus
import com.intellij.ml.llm.activation.platform.AiaPlatformLogger
import com.intellij.ml.llm.activation.platform.info
import com.intellij.ml.llm.activation.platform.platformAccess
import com.intellij.ml.llm.activation.state.manager.AiaActivationManager
import com.intellij.ml.llm.activation.state.model.AiEnterpriseActivation
import com.intellij.ml.llm.activation.state.model.AiProJbaActivation
import com.jetbrains.vscode.ai.backend.features.AuthNotifyParams
import com.jetbrains.vscode.ai.backend.features.DefaultsHandler
import com.jetbrains.vscode.ai.backend.features.ExceptionSubmitterHandler
import com.jetbrains.vscode.ai.backend.features.SettingsHandler
import com.jetbrains.vscode.ai.backend.features.StatisticsHandler
import com.jetbrains.vscode.ai.backend.features.StatisticsProxy
import com.jetbrains.vscode.ai.backend.features.quota.QuotaHandler
import com.jetbrains.vscode.ai.backend.services.SettingsService
import com.jetbrains.vscode.ai.backend.services.cancellation.CancellationHandler
import com.jetbrains.vscode.ai.backend.services.chat.ChatHandler
import com.jetbrains.vscode.ai.backend.services.code.CodeHandler
import com.jetbrains.vscode.ai.backend.services.licensing.AiaScreenManagerBridge
import com.jetbrains.vscode.ai.backend.services.licensing.AiaScreenManagerBridgeHandler
import com.jetbrains.vscode.ai.backend.services.licensing.HealthSupervisorHandler
import com.jetbrains.vscode.ai.backend.services.licensing.LicenseQuickPickHandler
import com.jetbrains.vscode.ai.backend.services.licensing.facades.jba.JbaHandler
import com.jetbrains.vscode.ai.backend.services.licensing.facades.tbe.TbeAuthState
import com.jetbrains.vscode.ai.backend.services.licensing.facades.tbe.TbeService
import com.jetbrains.vscode.ai.backend.services.licensing.proxy.ProxyManagerBridgeHandler
import com.jetbrains.vscode.ai.backend.services.licensing.ssl.CertificateManagerBridgeHandler
import com.jetbrains.vscode.ai.backend.services.models.ModelsHandler
import com.jetbrains.vscode.ai.backend.services.textDocument.EnrichedTextDocumentService
import com.jetbrains.vscode.ai.backend.services.textDocument.TextDocumentServiceV318
import com.jetbrains.vscode.ai.backend.services.vcs.VcsHandler
import com.jetbrains.vscode.ai.backend.services.vscode.HttpServerBridge
import com.jetbrains.vscode.ai.backend.services.vscode.HttpServerHandler
import com.jetbrains.vscode.ai.backend.services.vscode.HttpServerProxy
import com.jetbrains.vscode.ai.backend.services.vscode.SecretStorage
import com.jetbrains.vscode.ai.backend.services.vscode.SecretStorageBridgeHandler
import com.jetbrains.vscode.ai.backend.services.vscode.SecretStorageBridgeProxy
import com.jetbrains.vscode.ai.backend.services.vscode.VsCodeEnvProxy
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.runBlocking
import org.eclipse.lsp4j.InitializedParams
import org.eclipse.lsp4j.SetTraceParams
import org.eclipse.lsp4j.jsonrpc.RemoteEndpoint
import org.eclipse.lsp4j.jsonrpc.services.JsonDelegate
import org.springframework.context.annotation.Lazy
import org.springframework.stereotype.Component

/**
 * Parameters marked with Spring's Lazy receive a proxy that resolves the real bean on first use,
 * so those beans do not have to exist yet when the server is built. The rest go straight to the
 * LanguageServer base or are kept for the delegate getters below.
 */
@Component
class AiServer(
    languageClientProvider: LanguageClientProvider,
    private val settingsService: SettingsService,
    @param:Lazy private val activationManager: AiaActivationManager,
    @get:JsonDelegate
    val statisticsService: StatisticsHandler,
    grazieContextProvider: GrazieContextProvider,
    clients: Clients,
    chatService: ChatHandler,
    modelsService: ModelsHandler,
    @get:JsonDelegate val jbaHandler: JbaHandler?,
    @get:JsonDelegate
    val exceptionSubmitterHandler: ExceptionSubmitterHandler,
    @get:JsonDelegate
    val defaultsHandler: DefaultsHandler,
    workspaceService: VsCodeAiWorkspaceService,
    textDocumentService: EnrichedTextDocumentService,
    textDocumentServiceV318: TextDocumentServiceV318,
    codeEngineFeaturesProvider: CodeEngineFeaturesProvider,
    codeActionsHandler: CodeActionsHandler,
    vcsHandler: VcsHandler,
    codeHandler: CodeHandler,
    cancellationHandler: CancellationHandler,
    @get:JsonDelegate
    val quotaHandler: QuotaHandler?,
    @get:JsonDelegate
    val licenseQuickPickHandler: LicenseQuickPickHandler?,
    private val secretStorage: SecretStorage,
    @get:JsonDelegate
    val healthSupervisorHandler: HealthSupervisorHandler,
    @get:JsonDelegate
    val certificateManagerBridgeHandler: CertificateManagerBridgeHandler,
    @get:JsonDelegate
    val proxyManagerBridgeHandler: ProxyManagerBridgeHandler,
    @param:Lazy private val clientEndpoint: RemoteEndpoint,
    @get:JsonDelegate @Lazy val secretStorageBridgeProxy: SecretStorageBridgeProxy,
    @get:JsonDelegate @Lazy val vsCodeEnvProxy: VsCodeEnvProxy,
    @param:Lazy private val httpServerProxy: HttpServerProxy,
    @get:JsonDelegate @Lazy val statisticsProxy: StatisticsProxy,
    private val httpServerBridge: HttpServerBridge,
    private val tbeService: TbeService,
    private val screenManagerBridge: AiaScreenManagerBridge,
) :
    LanguageServer(
        grazieContextProvider = grazieContextProvider,
        languageClientProvider = languageClientProvider,
        clients = clients,
        codeEngineFeaturesProvider = codeEngineFeaturesProvider,
        codeActionsHandler = codeActionsHandler,
        textDocumentService = textDocumentService,
        textDocumentServiceV318 = textDocumentServiceV318,
        workspaceService = workspaceService,
        vcsHandler = vcsHandler,
        chatService = chatService,
        codeHandler = codeHandler,
        modelsService = modelsService,
        cancellationHandler = cancellationHandler
    ) {
    // Uses a SupervisorJob so that one failing child does not cancel its siblings; exit cancels
    // this job and waits for it.
    private val job: CompletableJob = SupervisorJob()
    private val cs = CoroutineScope(job + Dispatchers.Default)

    // The declared return type, not the concrete class, sets which JSON-RPC methods lsp4j exposes
    // for this delegate. Here only the SettingsHandler methods of settingsService are exposed.
    @JsonDelegate
    fun getSettingsService(): SettingsHandler {
        return settingsService
    }

    // Exposes the screen manager bridge only through its AiaScreenManagerBridgeHandler interface.
    @JsonDelegate
    fun getScreenManagerBridge(): AiaScreenManagerBridgeHandler {
        return screenManagerBridge
    }

    // The SecretStorage instance serves the client's secret-storage bridge calls, typed as
    // SecretStorageBridgeHandler.
    @JsonDelegate
    fun getSecretStorageBridgeHandler(): SecretStorageBridgeHandler {
        return secretStorage
    }

    // Returns the lazily resolved proxy, so resolution happens on the first call rather than at
    // construction.
    @JsonDelegate
    fun httpServerProxy(): HttpServerProxy {
        return httpServerProxy
    }

    // Client-facing HTTP server calls land on httpServerBridge, typed as HttpServerHandler.
    @JsonDelegate
    fun httpServerHandler(): HttpServerHandler {
        return httpServerBridge
    }

    // Trace-level changes sent by the client are accepted and ignored.
    override fun setTrace(params: SetTraceParams?) {}

    // The base handling runs first. runBlocking then holds the calling thread until the workspace
    // service has notified the client.
    override fun initialized(params: InitializedParams?) {
        super.initialized(params)
        runBlocking {
            workspaceService.notifyClientOnInitialized()
        }
    }

    // The base exit runs before the cancellation. cancelAndJoin blocks until every coroutine under
    // job has finished cancelling.
    override fun exit() {
        super.exit()

        runBlocking { job.cancelAndJoin() }
    }

    // The base class is updated before the client is notified. A null grazieContext means
    // unauthorized, but the activation is still checked for an e-mail.
    override suspend fun authorized(grazieContext: GrazieContext?) {
        super.authorized(grazieContext)

        // Tell the client the auth state and, when known, the signed-in user's e-mail
        val activation = activationManager.activation
        // These defaults reach the client unchanged when the activation type matches no branch or
        // has no successful auth.
        var email: String? = null
        var isEnterprise = false
        when (activation) {
            is AiProJbaActivation -> {
                // Null when the auth step has no outcome yet or the user is not authenticated, so
                // email stays null and the client still gets a notification.
                val jbaAuthStatus = activation.jbaAuthStep.outcome.getOrNull() as? JbaAuthStatus.JbaAuthenticated
                email = jbaAuthStatus?.user?.email
            }

            is AiEnterpriseActivation -> {
                // Reads the current auth state once; no later change is waited for here.
                val tbeAuthState = tbeService.authState.value
                // Only a successful TBE state marks the session as enterprise. Any other state
                // sends isEnterprise false with no e-mail.
                if (tbeAuthState is TbeAuthState.Success) {
                    isEnterprise = true
                    email = tbeAuthState.info.userMeData.email
                }
            }

            else -> {}
        }
        // For example, a non-null context with a successful TBE state gives state "authorized",
        // the TBE e-mail and isEnterprise true. A null context with a JBA activation gives
        // "unauthorized" and whatever e-mail JBA reported.
        val params = AuthNotifyParams(
            state = if (grazieContext != null) "authorized" else "unauthorized",
            email = email,
            isEnterprise = isEnterprise
        )
        // Sent as a JSON-RPC notification, so no reply from the client is awaited.
        clientEndpoint.notify("auth/notify", params)

        // Logged only after the client has been notified.
        LOG.info { describeContext(grazieContext) }
    }

    private fun describeContext(context: GrazieContext?): String =
        "authorized(grazieContext=${context})"
}

/**
 * A single file-level logger is shared by every AiServer instance and named after the class.
 */
private val LOG: AiaPlatformLogger = platformAccess.getLogger(AiServer::class)
