/*
 * Resolves which service environment AIA uses and publishes it, together with the parsed JBA XML
 * config, as a state flow. The region and staging settings, plus a retry trigger, feed an internal
 * environment flow, and a persisted environment.json can override the built-in choice. The public
 * state adds a fetch of the environment's JBA XML. A separate flow fetches the URL mappings that
 * mapUrl applies. Both failure states carry a retry lambda that re-emits the trigger of the step
 * that failed, and all flows start eagerly in a supervisor scope on the IO dispatcher.
 */
package com.jetbrains.vscode.ai.backend.services.licensing

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.MapperFeature
import com.fasterxml.jackson.dataformat.xml.JacksonXmlModule
import com.fasterxml.jackson.dataformat.xml.XmlMapper
import com.fasterxml.jackson.module.kotlin.registerKotlinModule
import com.intellij.ml.llm.activation.platform.AiaPlatformLogger
import com.intellij.ml.llm.activation.platform.info
import com.intellij.ml.llm.activation.platform.platformAccess
import com.jetbrains.vscode.ai.backend.services.BackendContext
import com.jetbrains.vscode.ai.backend.services.ReadOnlySetting
import com.jetbrains.vscode.ai.backend.services.SettingConverter
import com.jetbrains.vscode.ai.backend.services.SettingsService
import com.jetbrains.vscode.ai.backend.services.Utils
import com.jetbrains.vscode.ai.backend.services.boolean
import com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.getOrLogException
import java.io.File
import java.lang.invoke.MethodHandles
import java.net.http.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.stateIn
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import org.springframework.stereotype.Component

/**
 * Provides the [Environment] state for AIA.
 */
interface EnvironmentService {
  val state: StateFlow<State>

  suspend fun mapUrl(url: String): String

  sealed interface State {
    data object Initializing : State
    data class Ok(val environment: Environment, val jbaXmlConfig: JbaXmlConfig) : State
    /**
     * onRetry re-runs only the step that failed, which is either environment resolution or the JBA
     * config fetch.
     */
    data class Failed(val throwable: Throwable, val onRetry: () -> Unit) : State
  }
}

private val JSON = Json { ignoreUnknownKeys = true }
private val LOG: AiaPlatformLogger = platformAccess.getLogger(MethodHandles.lookup().lookupClass().kotlin)

@Component
class EnvironmentServiceImpl(
  parent: CoroutineScope,
  private val httpClient: HttpClient,
  settingsService: SettingsService,
  context: BackendContext,
) : EnvironmentService {
  // A child of the parent's job, so it is cancelled along with the parent, while one failing child
  // coroutine does not cancel the others.
  private val job = SupervisorJob(parent.coroutineContext[Job])
  private val cs = CoroutineScope(Dispatchers.IO + job)

  // The stored string must match a Region constant name exactly, as valueOf requires. The default
  // is EUROPE.
  private val region: ReadOnlySetting<Region> =
    SettingConverter(settingsService.register("jetbrainsAI.region", Region.EUROPE.name)) { Region.valueOf(it) }
  // Defaults to the backend context's staging flag.
  private val isStaging = settingsService.register("jetbrains.ai.isStaging", context.isStaging.toString()).boolean()

  // A replay of one plus one extra slot with DROP_OLDEST means tryEmit never fails, so the retry
  // lambdas can fire from non-suspending code.
  private val environmentTrigger = MutableSharedFlow<Unit>(1, 1, BufferOverflow.DROP_OLDEST)

  // Any change of region or staging, or a retry, re-resolves the environment. An exception becomes
  // Failed with a retry that re-emits environmentTrigger. onStart supplies the first trigger
  // value, without which combine would wait for a retry before emitting anything.
  private val environment = combine(
    region.flow,
    isStaging.flow,
    environmentTrigger.onStart { emit(Unit) }
  ) { r, s, _ ->
    runCatching {
      info(LOG, "region: $r, staging: $s")
      val environment = resolveEnvironment(r, s)
      info(LOG, "using environment: $environment")
      EnvironmentState.Ok(environment)
    }.getOrElse { EnvironmentState.Failed(it) { environmentTrigger.tryEmit(Unit) } }
  }.stateIn(cs, SharingStarted.Eagerly, EnvironmentState.Initializing)

  // Refetched on every environment change. Initializing and Failed give no mappings.
  private val mappings = environment.map {
    when (it) {
      is EnvironmentState.Initializing -> emptyList()
      is EnvironmentState.Failed -> emptyList()
      is EnvironmentState.Ok -> fetchMappings(it.environment)
    }
  }.stateIn(cs, SharingStarted.Eagerly, emptyList())

  // A persisted environment.json takes precedence over the built-in environments.
  private fun resolveEnvironment(region: Region, isStaging: Boolean): Environment {
    // A missing file falls through to the built-in environments, and a read or parse failure is
    // logged and falls through as well. The return inside runCatching leaves the whole function
    // because runCatching is inline.
    runCatching {
      val file = File(Utils.getPersistentPath("environment.json"))
      if (file.exists()) {
        val environment = JSON.decodeFromString(Environment.serializer(), file.readText())
        info(LOG, "environment file found")
        return environment
      }
    }.getOrLogException(LOG)

    return if (isStaging) {
      if (region == Region.CHINA) TODO() else Environment.STGN
    } else {
      if (region == Region.CHINA) TODO() else Environment.PROD
    }
  }

  private val stateTrigger = MutableSharedFlow<Unit>(1, 1, BufferOverflow.DROP_OLDEST)

  // The JBA config is fetched only once the environment is Ok. A fetch failure becomes Failed with
  // a retry that re-emits stateTrigger, which refetches the config for the same environment
  // without re-resolving it. A Failed environment passes its own retry through instead.
  override val state: StateFlow<EnvironmentService.State> =
    combine(environment, stateTrigger.onStart { emit(Unit) }) { state, _ ->
      runCatching {
        when (state) {
          is EnvironmentState.Initializing -> EnvironmentService.State.Initializing
          is EnvironmentState.Failed -> EnvironmentService.State.Failed(state.throwable, state.onRetry)
          is EnvironmentState.Ok -> EnvironmentService.State.Ok(state.environment, fetchJbaConfig(state.environment))
        }
      }.getOrElse { EnvironmentService.State.Failed(it) { stateTrigger.tryEmit(Unit) } }
    }.stateIn(cs, SharingStarted.Eagerly, EnvironmentService.State.Initializing)

  // Replaces the first case-insensitive match of a mapping pattern in the URL.
  override suspend fun mapUrl(url: String): String {
    // Mappings are tried in list order, the first pattern found anywhere wins, and only its first
    // occurrence is replaced. For example, pattern "ab" with replacement "X" maps "zABab" to
    // "zXab". Before the mappings arrive the list is empty, and the URL comes back unchanged.
    mappings.value.forEach { (pattern, replacement) ->
      val index = url.indexOf(pattern, ignoreCase = true)
      if (index != -1) {
        return url.substring(0, index) + replacement + url.substring(index + pattern.length)
      }
    }
    return url
  }

  private suspend fun fetchMappings(environment: Environment): List<PatternReplacement> {
    // An environment without a mapping endpoint has no mappings.
    val mappingEndpoint = environment.mappingEndpoint ?: return emptyList()
    info(LOG, "fetching mappings from $mappingEndpoint")
    // Expects a JSON array of one-entry objects, each mapping a pattern to its replacement. single
    // throws for an object with zero or several entries.
    return httpClient
      .readText(mappingEndpoint)
      .let { Json.decodeFromString<List<Map<String, String>>>(it) }
      .map { it.entries.single() }
      .map { PatternReplacement(it.key, it.value) }
      .also { info(LOG, "mappings from $mappingEndpoint fetched") }
  }

  // Passes maxAttempts = 3 to readText and builds a new XmlMapper for each fetch.
  private suspend fun fetchJbaConfig(environment: Environment): JbaXmlConfig = httpClient
    .readText(environment.jbaXml, maxAttempts = 3)
    .let {
      // Lists are read from repeated elements without a wrapping element. Property names match
      // case-insensitively, and unknown elements are ignored.
      XmlMapper(JacksonXmlModule().apply {
        setDefaultUseWrapper(false)
      })
        .registerKotlinModule()
        .configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true)
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .readValue(it, JbaXmlConfig::class.java)
    }

  @Serializable
  private data class PatternReplacement(
    val pattern: String,
    val replacement: String,
  )

  // Internal result of environment resolution before the JBA config is fetched, which state maps
  // onto the public State.
  private sealed interface EnvironmentState {
    object Initializing : EnvironmentState
    data class Ok(val environment: Environment) : EnvironmentState
    data class Failed(val throwable: Throwable, val onRetry: () -> Unit) : EnvironmentState
  }
}
