/*
 * Keeps two in-memory caches, plain string values and string-to-string maps, backed by a single
 * user.json file in the configured global caches folder. On construction the file is read if it
 * exists: top-level JSON primitives fill the string cache, nested objects fill the map cache, and
 * any other value is dropped. Each setter changes a cache under a shared lock and then rewrites
 * the whole file, while getters read the maps without taking that lock. Load and save errors are
 * logged and swallowed, so memory and disk can drift apart.
 */
package com.jetbrains.vscode.ai.backend.services

import ai.grazie.code.lsp.server.features.CachesConfig
import ai.grazie.utils.mpp.LoggerFactory
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.springframework.stereotype.Component

@Component
class UserCacheServiceImpl(private val cachesConfig: CachesConfig) : UserCacheService {
    private val logger = LoggerFactory.create(UserCacheServiceImpl::class.qualifiedName!!)
    private val serializer = Json {
        // Pretty printing only changes how the saved file is indented; loading accepts either
        // layout.
        prettyPrint = true
        ignoreUnknownKeys = true
    }
    /**
     * Any missing directories are created on each save, not here.
     */
    private val storageDir = Path.of(cachesConfig.globalCachesFolder)
    private val storageFile = storageDir.resolve("user.json")
    private val lock = Unit
    private val cache: MutableMap<String, String> = mutableMapOf()
    /**
     * A key present in both caches is written to the file only once, as the nested object, because
     * map entries are added after plain values.
     */
    private val mapCache: MutableMap<String, Map<String, String>> = mutableMapOf()

    init {
        logger.info { "User cache storage file: $storageFile" }
        if (Files.exists(storageFile)) {
            loadFile(storageFile)
        }
    }

    override fun getValue(key: String): String? {
        return cache[key]
    }

    override fun setValue(key: String, value: String) {
        updateAndSave {
            cache[key] = value
        }
    }

    override fun getMapValue(key: String): Map<String, String>? {
        return mapCache[key]
    }

    override fun setMapValue(key: String, value: Map<String, String>) {
        updateAndSave {
            mapCache[key] = value
        }
    }

    private fun loadFile(filePath: Path) {
        if (!Files.exists(filePath)) {
            logger.warning { "File does not exist: $filePath" }
            return
        }

        // Values are taken as primitive content text, so a JSON number 5 becomes "5" and a JSON
        // null becomes "null"; arrays and deeper nesting inside a map value are skipped.
        try {
            // Read the JSON file content
            val jsonString = filePath.readText()

            // Parse JSON to JsonObject
            val jsonObject = serializer.decodeFromString<JsonObject>(jsonString)

            // Convert to key-value pairs
            val keyValueMap = jsonObject.entries.filter { it.value is JsonPrimitive }
                .associate { it.key to it.value.jsonPrimitive.content  }

            // Update cache with new key-value pairs
            cache.putAll(keyValueMap)

            // Process nested JSON objects (map values)
            val mapEntries = jsonObject.entries.filter { it.value is JsonObject }
                .associate { entry ->
                    entry.key to entry.value.jsonObject.entries.filter { it.value is JsonPrimitive }
                        .associate { it.key to it.value.jsonPrimitive.content }
                }

            // Update map cache
            mapCache.putAll(mapEntries)

            // The count covers plain values only, not map entries.
            logger.info { "Successfully parsed ${keyValueMap.size} key-value pairs from $filePath into cache" }
        } catch (e: Exception) {
            // After a failed load the file stays untouched until the next setter, which overwrites
            // it with only what is then in memory.
            logger.error(e) { "Failed to parse JSON file: $filePath" }
        }
    }

    /**
     * The JSON is rebuilt from both caches on every call, so it must run under the lock to match a
     * consistent snapshot.
     */
    private fun saveToFile() {
        try {
            // Collect top-level key-value pairs
            val jsonContent = mutableMapOf<String, JsonElement>()

            // Add top-level key-value pairs from cache
            cache.forEach { (key, value) ->
                jsonContent[key] = JsonPrimitive(value)
            }

            // Add map values as nested JsonObjects
            mapCache.forEach { (mapKey, mapValue) ->
                val nestedContent = mutableMapOf<String, JsonElement>()
                mapValue.forEach { (key, value) ->
                    nestedContent[key] = JsonPrimitive(value)
                }
                // Example: cache "a" = "1" and mapCache "a" = {"b":"2"} leaves only "a": {"b":"2"}
                // in the file.
                jsonContent[mapKey] = JsonObject(nestedContent)
            }

            // Convert to JSON string using kotlinx.serialization
            val jsonString = serializer.encodeToString(JsonObject(jsonContent))

            // Ensure parent directories exist
            Files.createDirectories(storageDir)

            // Write to file
            storageFile.writeText(jsonString)

            logger.info { "Successfully saved cache to $storageFile" }
        } catch (e: Exception) {
            // The setter still returns normally and keeps the new value in memory.
            logger.error(e) { "Failed to save cache to $storageFile" }
        }
    }

    // Applies the change and persists the cache under the lock
    private fun updateAndSave(block: () -> Unit) {
        // Holding the lock across both steps keeps concurrent setters from interleaving a mutation
        // with another's file write.
        synchronized(lock) {
            block()
            saveToFile()
        }
    }
}
