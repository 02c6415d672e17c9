// Stand-in for the Grazie task parameter holder (outside code): named JSON values, encoded as a flat
// JSON object.
package ai.grazie.utils.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

@Serializable(with = DataHolder.Serializer::class)
class DataHolder(val entries: Map<String, JsonElement>) {
  /** The JSON value under [key], or null when absent. */
  operator fun get(key: String): JsonElement? = entries[key]

  /** The same, typed by the caller (`get<JsonElement>(key)`); nothing is passed for [typed]. */
  @Suppress("UNCHECKED_CAST")
  fun <T> get(key: String, vararg typed: Unit): T? = entries[key] as T?

  object Serializer : KSerializer<DataHolder> {
    override val descriptor: SerialDescriptor = JsonObject.serializer().descriptor
    override fun serialize(encoder: Encoder, value: DataHolder) =
      JsonObject.serializer().serialize(encoder, JsonObject(value.entries))
    override fun deserialize(decoder: Decoder): DataHolder = DataHolder(JsonObject.serializer().deserialize(decoder))
  }
}
