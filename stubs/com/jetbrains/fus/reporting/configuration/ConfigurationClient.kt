// Stand-in for the usage-statistics configuration client (outside code): reads the statistics
// configuration, a JSON document {"endpoints": {"send": "<url>", "metadata": "<url>"}}, from its URL.
package com.jetbrains.fus.reporting.configuration

import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class ConfigurationClient(val configurationUrl: String, val productCode: String, val buildNumber: String) {
  /** The endpoint that receives the event log files; null while the configuration cannot be read. */
  fun provideSendEndpoint(): String? = endpoint("send")

  /** The endpoint that serves the validation rules; null while the configuration cannot be read. */
  fun provideMetadataEndpoint(): String? = endpoint("metadata")

  private fun endpoint(name: String): String? = runCatching {
    val request = HttpRequest.newBuilder(URI.create(configurationUrl)).GET().build()
    val body = HttpClient.newHttpClient().use { it.send(request, HttpResponse.BodyHandlers.ofString()).body() }
    (Json.parseToJsonElement(body).jsonObject["endpoints"] as? JsonObject)?.get(name)?.jsonPrimitive?.content
  }.getOrNull()
}
