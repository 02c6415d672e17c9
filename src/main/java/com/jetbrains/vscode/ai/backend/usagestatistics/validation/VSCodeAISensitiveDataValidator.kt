package com.jetbrains.vscode.ai.backend.usagestatistics.validation

import com.jetbrains.fus.reporting.configuration.ConfigurationClient
import com.jetbrains.fus.reporting.schema.BaseEventId
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.util.logging.Level
import java.util.logging.Logger
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.springframework.stereotype.Component

/**
 * Keeps what is not allowed out of the event log: each value must match a rule of its field, the
 * field's own rules or those the statistics server's metadata gives for the group. A value that
 * matches none is replaced by [REJECTED].
 */
@Component
class VSCodeAISensitiveDataValidator(private val configurationClient: ConfigurationClient) {
  /** Rules from the server's metadata: group id → field name → rules. */
  @Volatile
  private var serverRules: Map<String, Map<String, List<String>>> = emptyMap()

  /** Reads the rules from the metadata endpoint; the ones read before stay when it fails. */
  fun update() {
    try {
      val endpoint = configurationClient.provideMetadataEndpoint() ?: return
      val request = HttpRequest.newBuilder(URI.create(endpoint)).GET().build()
      val body = HttpClient.newHttpClient().use { it.send(request, HttpResponse.BodyHandlers.ofString()).body() }
      serverRules = Json.parseToJsonElement(body).let { it as JsonObject }.mapValues { (_, fields) ->
        (fields as JsonObject).mapValues { (_, rules) -> (rules as JsonArray).map { it.jsonPrimitive.content } }
      }
    } catch (e: Exception) {
      logger.log(Level.WARNING, "Failed to update the validation rules", e)
    }
  }

  fun validate(event: BaseEventId?, data: Map<String, Any?>): Map<String, Any> = data.mapNotNull { (name, value) ->
    if (value == null) return@mapNotNull null
    val rules = event?.let { serverRules[it.group.id]?.get(name) ?: it.fields.firstOrNull { field -> field.name == name }?.validationRule }.orEmpty()
    name to if (matches(value, rules)) value else REJECTED
  }.toMap()

  private fun matches(value: Any, rules: List<String>): Boolean =
    if (value is List<*>) value.all { element -> element != null && matches(element, rules) }
    else rules.any { rule -> matches(value.toString(), rule) }

  private fun matches(value: String, rule: String): Boolean = when {
    rule.startsWith("{enum:") -> value in rule.removeSurrounding("{enum:", "}").split('|')
    rule == "{enum#boolean}" -> value == "true" || value == "false"
    rule.startsWith("{regexp#") -> REGEXPS[rule.removeSurrounding("{regexp#", "}")]?.matches(value) ?: false
    else -> false
  }

  companion object {
    const val REJECTED = "validation.rejected"
    private val logger = Logger.getLogger(VSCodeAISensitiveDataValidator::class.qualifiedName)
    private val REGEXPS = mapOf(
      "integer" to Regex("-?\\d+"),
      "float" to Regex("-?\\d+(\\.\\d+)?([eE]-?\\d+)?"),
      "count" to Regex("<\\d+|\\d+K?\\+"),
      "hash" to Regex("[0-9a-fA-F]+"),
      "version" to Regex("\\d+(\\.\\d+)*"),
    )
  }
}
