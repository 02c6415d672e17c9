// Stand-in for the Grazie JSON helpers (outside code), over kotlinx.serialization.
package ai.grazie.utils.json

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

class JSON private constructor(private val json: Json) {
  fun <T> string(serializer: SerializationStrategy<T>, value: T): String = json.encodeToString(serializer, value)
  fun <T> parse(serializer: DeserializationStrategy<T>, text: String): T = json.decodeFromString(serializer, text)

  companion object {
    val Default = JSON(Json { ignoreUnknownKeys = true })
    val Pretty = JSON(Json { ignoreUnknownKeys = true; prettyPrint = true })
  }
}
