/*
 * Signs a user in to an account service with the OAuth authorization-code flow using PKCE, keeps
 * the resulting token in a repository, and publishes the login status as a StateFlow. Login opens
 * the browser at the authorization endpoint and waits on a channel fed by a local HTTP server that
 * receives the redirect. It then exchanges the code for a token at the token endpoint and stores
 * the result. Logins running at the same time share one session of server, channel and pending
 * states, guarded by a mutex and torn down when the last pending state is removed. A ticker and
 * expiry checks call refresh(), where concurrent callers join one refresh job.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.facades.jba

import com.intellij.ml.llm.activation.platform.info
import com.intellij.ml.llm.activation.platform.trace
import com.jetbrains.vscode.ai.backend.services.Repository
import com.jetbrains.vscode.ai.backend.services.Utils
import com.jetbrains.vscode.ai.backend.services.get
import com.jetbrains.vscode.ai.backend.services.productDisplayName
import com.jetbrains.vscode.ai.backend.services.licensing.EnvironmentService
import com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.catch
import com.jetbrains.vscode.ai.backend.services.licensing.facades.createHttpServer
import com.jetbrains.vscode.ai.backend.services.set
import com.jetbrains.vscode.ai.backend.services.vscode.HttpServerBridge
import com.jetbrains.vscode.ai.backend.services.vscode.NodeJSHttpServer
import com.jetbrains.vscode.ai.backend.services.vscode.Request
import com.jetbrains.vscode.ai.backend.services.vscode.Response
import com.jetbrains.vscode.ai.backend.services.vscode.VsCodeEnvProxy
import io.ktor.client.HttpClient
import io.ktor.client.request.forms.FormDataContent
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders
import io.ktor.http.Parameters
import io.ktor.http.URLBuilder
import io.ktor.http.Url
import io.ktor.http.isSuccess
import java.net.URI
import java.util.Base64
import java.util.UUID
import kotlin.random.Random
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.datetime.Clock
import org.springframework.context.annotation.Lazy
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Profile("real")
@Component
class JbaServiceImpl(
  parent: CoroutineScope,
  internal val environmentService: EnvironmentService,
  @Lazy private val repository: Repository<JbaAuthenticated?>,
  private val httpServerBridge: HttpServerBridge,
  @Lazy private val vsCodeEnvProxy: VsCodeEnvProxy,
) : JbaService {

  /**
   * A SupervisorJob under the parent's Job: cancelling the parent stops every coroutine launched
   * here, while one failing child does not cancel its siblings.
   */
  private val job = SupervisorJob(parent.coroutineContext[Job])
  private val cs = CoroutineScope(Dispatchers.Default + job)

  /**
   * Read and replaced only under refreshMutex in refresh().
   */
  internal var refreshJob: Job? = null
  internal val refreshMutex = Mutex()
  /**
   * The one session shared by all pending logins, or null when none waits; read and written only
   * under loggingInSessionMutex.
   */
  private var loggingInSession: LoggingInSession? = null
  private val loggingInSessionMutex = Mutex()

  /**
   * Null until the init coroutine sees the first repository value; after that, a stored null shows
   * as JbaUnauthenticated.
   */
  internal val _jbaStatus = MutableStateFlow<JbaStatus?>(null)
  override val jbaStatus: StateFlow<JbaStatus?>
    get() = _jbaStatus

  // After the fields above, which its coroutines use as soon as they start.
  init {
    // initialize() runs before collecting, so an expired stored token may be refreshed before the
    // first status is published; collectLatest then mirrors every later repository change.
    cs.launch {
      initialize()
      repository.item.collectLatest {
        _jbaStatus.value = it ?: JbaUnauthenticated
      }
    }
    // Periodically refresh the token shortly before it expires, with a few seconds of jitter
    Utils.tickerFlow(tryRefreshEvery).onEach {
      // Nothing stored means there is nothing to refresh on this tick.
      val authenticated = repository.get() ?: return@onEach
      val expires = authenticated.expires()
      // nextInt's upper bound is exclusive, so the jitter is -5..5 seconds; with +5, a token that
      // has tryRefreshBefore plus 4 seconds left is refreshed, with -5 it is not.
      val jitterSeconds = Random.nextInt(-5, 6)
      if (expires - Clock.System.now() < tryRefreshBefore + jitterSeconds.toDuration(DurationUnit.SECONDS)) {
        info(LOG, "Refreshing jba token... Current token expires at $expires (now is ${Clock.System.now()})")
        // refresh() suspends until the shared job ends, so the following read sees the new token.
        refresh()
        val refreshed = repository.get() ?: return@onEach
        val newExpires = refreshed.expires()
        info(LOG, "JBA token refreshed. New token expires at $newExpires (now is ${Clock.System.now()})")
      }
    }.launchIn(cs)
  }

  override suspend fun refresh() {
    // Concurrent callers share a single running refresh job
    val job = refreshMutex.withLock {
      refreshJob ?: run {
        // The job reads the stored token and the environment itself, and clears refreshJob when
        // it ends, so a later refresh() starts a new job instead of joining a finished one.
        val newJob = cs.launch { JbaServiceImplRefreshJob(repository, this@JbaServiceImpl).newJob() }
        refreshJob = newJob
        newJob
      }
    }
    // Joined outside the lock, so other callers can take the lock meanwhile and find this same
    // job.
    job.join()
  }

  private suspend fun initialize() = LOG.catch {
    val currentStatus = currentStatus()
    if (currentStatus is JbaAuthenticated) {
      val expires = currentStatus.expires()
      info(LOG, "Initialized. Token expires at $expires (now is ${Clock.System.now()})")
    }
  }

  /**
   * Outside the Ok environment state this returns a status without any network call, and any
   * stored status other than JbaUnauthenticated is returned as is; an OAuth error response is
   * raised through error() with its code and description.
   */
  override suspend fun login(): JbaStatus {
    return when (val state = environmentService.state.value) {
      is EnvironmentService.State.Initializing -> JbaInitializing
      is EnvironmentService.State.Failed -> JbaFailed(state.throwable, state.onRetry)
      is EnvironmentService.State.Ok -> {
        val currentStatus: JbaStatus = currentStatus()
        if (currentStatus !is JbaUnauthenticated) return currentStatus

        val oAuthResult = authorize(state)
        val jbaStatus = when (oAuthResult) {
          is OAuthResult.Error -> error("${oAuthResult.error.code} ${oAuthResult.error.description}")
          is OAuthResult.Success -> JbaAuthenticated(
            Clock.System.now(),
            state.environment,
            oAuthResult.token,
            oAuthResult.requestId,
          )
        }
        // Storing through the repository lets the init collector publish the new status to
        // jbaStatus.
        repository.set(jbaStatus)
        jbaStatus
      }
    }
  }

  /**
   * Clears only the stored item; the collector then publishes JbaUnauthenticated, and no request
   * is sent.
   */
  override fun logout() {
    repository.item.value = null
  }

  private suspend fun currentStatus(): JbaStatus {
    val status = repository.get() ?: return JbaUnauthenticated
    if (status !is JbaAuthenticated) return status
    val expires = status.expires()
    // A token is treated as valid up to and including its expiry instant. Past that, it is
    // refreshed and then re-read; one still expired after the refresh counts as unauthenticated.
    if (expires >= Clock.System.now()) return status
    refresh()
    return repository.get()?.takeIf { it.expires() >= Clock.System.now() } ?: JbaUnauthenticated
  }

  private suspend fun authorize(environmentState: EnvironmentService.State.Ok): OAuthResult {
    val scopes = "openid offline_access r_ide_auth"
    // Each attempt gets its own verifier, challenge, state and request id.
    val state = LoggingInSession.State.new()
    val loggingInSession: LoggingInSession = getLoggingInSession(state)
    val port = loggingInSession.httpServer.port
    // The authorization server redirects the browser back to the shared local server on this port.
    val redirectUri = "http://localhost:${port}"

    val jbaXmlConfig = environmentState.jbaXmlConfig

    val url: Url = URLBuilder(jbaXmlConfig.oauth.authEndpoint)
      .run {
        parameters.append("state", state.state)
        parameters.append("code_challenge", state.codeChallenge)
        parameters.append("code_challenge_method", "S256")
        parameters.append("client_id", jbaXmlConfig.oauth.clientId)
        parameters.append("redirect_uri", redirectUri)
        parameters.append("scope", scopes)
        parameters.append("response_type", "code")
        build()
      }
    trace(LOG, "Opening browser to $url")
    vsCodeEnvProxy.openExternal(url.toString())

    // receive() suspends until the callback sends; a null from it (unknown state or no code)
    // yields an Error with status 200 and empty fields, and no exchange is made.
    val stateWithCode = loggingInSession.channel.receive() ?: return OAuthResult.Error(200, OAuthError("", ""))
    val oauthResponse = exchangeCode(
      clientId = jbaXmlConfig.oauth.clientId,
      redirectUrl = redirectUri,
      environmentState = environmentState,
      stateWithCode = stateWithCode,
    )

    loggingInSessionMutex.withLock {
      // The channel and server are closed only after the code exchange, and only once no other
      // login waits on this session.
      loggingInSession.states.remove(state.state)
      if (loggingInSession.states.isEmpty()) {
        loggingInSession.channel.close()
        loggingInSession.httpServer.close()
        // Another session may have replaced the field meanwhile, so it is cleared only if it still
        // refers to this one.
        if (this.loggingInSession == loggingInSession) {
          this.loggingInSession = null
        }
      }
    }
    return oauthResponse
  }

  /**
   * Sends the code and the PKCE verifier as a form to the token endpoint; a 2xx body decodes as
   * JBAccount paired with the request id, any other status decodes as OAuthError with its status
   * value.
   */
  private suspend fun exchangeCode(
    clientId: String,
    redirectUrl: String,
    environmentState: EnvironmentService.State.Ok,
    stateWithCode: LoggingInSession.StateWithCode,
  ): OAuthResult {
    // A new client for each exchange, closed once the body has been read.
    val httpClient = HttpClient()
    info(LOG, "X-Request-Id: ${stateWithCode.state.requestId}")
    val config = environmentState.jbaXmlConfig
    val response: HttpResponse = httpClient.post {
      url(config.oauth.tokenEndpoint)
      headers {
        requestHeaders(stateWithCode, this)
      }
      setBody(
        FormDataContent(
          Parameters.build {
            append("grant_type", "authorization_code")
            append("code", stateWithCode.code)
            append("code_verifier", stateWithCode.state.codeVerifier)
            append("client_id", clientId)
            append("redirect_uri", redirectUrl)
          }
        )
      )
    }
    val bodyString = response.bodyAsText()
    httpClient.close()
    val status = response.status
    val oauthResponse = if (status.isSuccess()) {
      OAuthResult.Success(json.decodeFromString(JBAccount.serializer(), bodyString), stateWithCode.state.requestId)
    } else {
      OAuthResult.Error(status.value, json.decodeFromString(OAuthError.serializer(), bodyString))
    }
    return oauthResponse
  }

  /**
   * Creates the session on first use, then registers the state under its random state string so
   * the callback can match the redirect to it.
   */
  private suspend fun getLoggingInSession(state: LoggingInSession.State): LoggingInSession = loggingInSessionMutex.withLock {
    val loggingInSession = this.loggingInSession ?: run {
      val states = mutableMapOf<String, LoggingInSession.State>()
      // A rendezvous channel: the callback's send waits until some login coroutine receives.
      val channel = Channel<LoggingInSession.StateWithCode?>()
      val httpServer = httpServerBridge.createHttpServer()
      // The callback captures this states map and channel, so states added by later logins are
      // seen too.
      httpServer.registerCallback("GET", "/") { handleCallback(states, channel, it) }
      LoggingInSession(
        channel = channel,
        httpServer = httpServer,
        states = states,
      ).also {
        this.loggingInSession = it
      }
    }
    loggingInSession.states[state.state] = state
    loggingInSession
  }


  data class LoggingInSession(
    val channel: Channel<StateWithCode?>,
    val httpServer: NodeJSHttpServer,
    val states: MutableMap<String, State>,
  ) {
    data class State(val codeVerifier: String, val codeChallenge: String, val state: String, val requestId: String) {
      companion object {
        /**
         * 32 random bytes encode to a 43-character verifier; the challenge is the SHA-256 of its
         * ASCII bytes, also 32 bytes, so also 43 characters, matching the S256 method sent in the
         * URL.
         */
        fun new(): State {
          val verifierBytes = ByteArray(32)
          secureRandom.nextBytes(verifierBytes)
          val codeVerifier = base64UrlEncode(verifierBytes)
          val codeChallengeBytes = sha256.digest(codeVerifier.toByteArray(Charsets.US_ASCII))
          val codeChallenge = base64UrlEncode(codeChallengeBytes)
          val state = UUID.randomUUID().toString()
          // Sent as the X-Request-Id header in the code exchange and kept in the authenticated
          // status.
          val xRequestId = UUID.randomUUID().toString()
          return State(codeVerifier, codeChallenge, state, xRequestId)
        }
      }
    }

    data class StateWithCode(val state: State, val code: String)
  }

  companion object {
    private fun base64UrlEncode(bytes: ByteArray): String {
      // Base64url without padding: bytes 0xFB 0xFF give standard "+/8=", which becomes "-_8".
      return String(Base64.getEncoder().encode(bytes), Charsets.US_ASCII).trimEnd('=').replace('+', '-').replace('/', '_')
    }

    private fun requestHeaders(code: LoggingInSession.StateWithCode, headers: HeadersBuilder) {
      headers.append(HttpHeaders.Accept, ContentType.Application.Json.toString())
      headers.append(HttpHeaders.ContentType, ContentType.Application.FormUrlEncoded.toString())
      headers.append("X-Request-Id", code.state.requestId)
    }

    private fun htmlResponse(status: Int, text: String) = Response(
      status,
      text,
      listOf(
        listOf("Content-Type", "text/html; charset=utf-8"),
      )
    )

    /**
     * Runs on the local server for each GET on "/": it matches the query's state to a pending
     * login, renders a success or failure page, and hands the state and code, or null, to the
     * waiting login through the channel.
     */
    private fun handleCallback(
      states: MutableMap<String, LoggingInSession.State>,
      channel: Channel<LoggingInSession.StateWithCode?>,
      request: Request,
    ): Response {
      val query = URI(request.url).query
      // Each pair is split at '=' and both sides are kept as raw text.
      val params: Map<String, String> = query.split('&').map { it.split('=') }.associate { it[0] to it[1] }
      var secondValue = params["code"]
      // A missing or unknown state value gives null here.
      val state = states[params["state"]]

      val response = if (state == null || secondValue == null) {
        // Cleared so that a code arriving with an unknown state still sends null through the
        // channel.
        secondValue = null
        // If the page resource is missing, the page body is empty.
        val page = JbaServiceImpl::class.java.getResourceAsStream("/AuthorizationFailed.html")?.use { it.readAllBytes() }
          ?.let { String(it, utf8) } ?: ""
        // The error text comes from the query string and is escaped before it is put into the HTML page
        val error = (params["error"] ?: "Incorrect data received from the authentication server")
          .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
        htmlResponse(
          200,
          page
            .replace("{0}", productDisplayName)
            .replace("{1}", error)
        )
      } else {
        val page = JbaServiceImpl::class.java.getResourceAsStream("/AuthorizationSuccessful.html")?.use { it.readAllBytes() }
          ?.let { String(it, utf8) } ?: ""
        htmlResponse(
          200,
          page.replace("{0}", productDisplayName)
        )
      }
      // The callback cannot suspend, so runBlocking waits until a login receives the value before
      // the page is returned to the browser.
      runBlocking {
        val code = secondValue
        channel.send(if (state != null && code != null) LoggingInSession.StateWithCode(state, code) else null)
      }
      return response
    }

  }
}
