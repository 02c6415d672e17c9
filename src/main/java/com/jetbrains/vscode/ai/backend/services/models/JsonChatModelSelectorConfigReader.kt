/*
 * Loads the chat model selector config from the first of three sources that exists and parses: a
 * user file under the caches folder, a remote URL, then a bundled classpath resource. Every read()
 * call also records the per-mode defaults and the first model's id, which getDefaultModelIdForMode
 * then serves until the next read().
 */
package com.jetbrains.vscode.ai.backend.services.models

import ai.grazie.code.lsp.server.features.CachesConfig
import com.jetbrains.vscode.ai.backend.services.chat.ChatMode
import kotlinx.coroutines.future.await
import kotlinx.serialization.json.Json
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.nio.file.Path
import java.time.Duration
import java.util.logging.Logger
import kotlin.io.path.exists
import kotlin.io.path.readText

@Component
@Profile("real")
class JsonChatModelSelectorConfigReader(private val cachesConfig: CachesConfig) : ChatModelSelectorConfigReader, ChatModelsDefaultsGetter {
  private val serializer = Json {
    prettyPrint = true
    ignoreUnknownKeys = true
  }
  /**
   * Shared with getDefaultModelIdForMode and overwritten on every read(), so lookups before the
   * first read see these initial values.
   */
  private var latestDefaults: Map<String, String> = mapOf()
  private var latestDefault = ""

  override suspend fun read(): SelectorConfig? {
    // The workspace caches folder is preferred; the global one is used only when the workspace
    // folder is null.
    val chatsFolder = (cachesConfig.workspaceCachesFolder ?: cachesConfig.globalCachesFolder).let { Path.of(it).resolve("chats") }
    val userConfig = chatsFolder.resolve(CONFIG_FILE_NAME)
    val readers = listOf(
        FileSelectorConfigReader(userConfig) to "User config $userConfig",
        RemoteSelectorConfigReader(CONFIG_URL) to "Default config $CONFIG_URL",
        ResourceFileSelectorConfigReader(CONFIG_RESOURCE_PATH) to "Default config embedded in plugin",
    )
    // The first reader that yields a parseable config wins; later readers are skipped.
    val config = readers.fold<Pair<ConfigContentReader, String>, SelectorConfig?>(null) { config, (reader, readerPrompt) ->
      if (config != null) return@fold config
      // A reader that throws is logged and treated like a missing source, so the next reader still
      // gets a turn.
      val configContent = try {
        reader.tryReadConfig()
      }
      catch (t: Exception) {
        logger.warning { "Failed to read config: ${t.message}" }
        null
      }
      if (configContent == null) {
        logger.info { "$readerPrompt: not found" }
        return@fold null
      }
      // A parse failure yields null from this fold step, so a malformed user file falls through to
      // the remote and then the embedded config.
      val parsedConfig = decodeConfig(configContent)
      if (parsedConfig != null) {
        logger.info { "$readerPrompt: parsed OK" }
      } else {
        logger.warning { "$readerPrompt: failed to parse" }
      }
      parsedConfig
    }
    // When every source is missing or unparseable, a config with no models is returned instead of
    // null, so latestDefault becomes empty.
    val outputConfig = config ?: SelectorConfig(emptyList())
    this.latestDefaults = outputConfig.autoSelection
    this.latestDefault = outputConfig.models.firstOrNull()?.id ?: ""
    return outputConfig
  }

  /**
   * Mode names are lowercased to match autoSelection keys, e.g. a mode named ASK looks up ask;
   * without that entry, the first model's id from the last read is returned.
   */
  override fun getDefaultModelIdForMode(mode: ChatMode): String = latestDefaults.get(mode.name.lowercase()) ?: latestDefault

  private class FileSelectorConfigReader(private val configFile: Path) : ConfigContentReader {
    override suspend fun tryReadConfig(): String? {
      // A missing file returns null so the next source is tried; read errors reach the catch in
      // read().
      return if (configFile.exists()) configFile.readText() else null
    }
  }

  private class RemoteSelectorConfigReader(private val configUrl: String) : ConfigContentReader {
    override suspend fun tryReadConfig(): String? {
      try {
        HttpClient.newBuilder()
          .connectTimeout(Duration.ofSeconds(5))
          .build()
          .use { client ->
            val response = client.sendAsync(HttpRequest.newBuilder().uri(URI.create(configUrl)).GET().timeout(Duration.ofSeconds(10)).build(), HttpResponse.BodyHandlers.ofString()).await()
            // Only status 200 counts as success; any other status, including other 2xx codes, is
            // logged with its body and treated as absent.
            if (response.statusCode() == 200) {
              return response.body()
            } else {
              logger.warning { "Failed to fetch remote config: ${response.statusCode()} ${response.body()}" }
              return null
            }
          }
      } catch (e: Exception) {
        logger.warning { "Failed to fetch remote config: ${e.message}" }
        return null
      }
    }

    companion object {
      private val logger = java.util.logging.Logger.getLogger(RemoteSelectorConfigReader::class.qualifiedName)
    }
  }

  private class ResourceFileSelectorConfigReader(private val resourcePath: String) : ConfigContentReader {
    override suspend fun tryReadConfig(): String? {
      // A missing resource gives a null stream and so a null result; the text is decoded as UTF-8
      // by default.
      return javaClass.getResourceAsStream(resourcePath)?.use { it.reader().readText() }
    }
  }

  private interface ConfigContentReader {
    suspend fun tryReadConfig(): String?
  }

  private fun decodeConfig(config: String) = try {
    serializer.decodeFromString<SelectorConfig>(config)
  } catch (t: Exception) {
    logger.severe { "Failed to parse selector config: ${t.message}" }
    null
  }
  companion object {
    private val logger: Logger = java.util.logging.Logger.getLogger(JsonChatModelSelectorConfigReader::class.qualifiedName)!!

    private const val CONFIG_FILE_NAME = "selectorConfigV1.json"
    private const val CONFIG_URL = "https://frameworks.example/vscode-ai-assistant/$CONFIG_FILE_NAME"
    private const val CONFIG_RESOURCE_PATH = "/selectorConfigs/$CONFIG_FILE_NAME"
  }
}
