// Stand-in for the Grazie task parameter holder (outside code): named JSON values, encoded as a flat
// JSON object.
package ai.grazie.utils.data

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement

@Serializable(with = DataHolder.Serializer::class)
class DataHolder(val entries: Map<String, JsonElement>) {
  operator fun get(key: String): JsonElement? = entries[key]

  object Serializer : KSerializer<DataHolder> {
    override val descriptor: SerialDescriptor = JsonObject.serializer().descriptor
    override fun serialize(encoder: Encoder, value: DataHolder) =
      JsonObject.serializer().serialize(encoder, JsonObject(value.entries))
    override fun deserialize(decoder: Decoder): DataHolder = DataHolder(JsonObject.serializer().deserialize(decoder))
  }
}

/** The value under [key] decoded as [T], or null when absent. */
inline fun <reified T> DataHolder.get(key: String): T? = this[key]?.let { Json.decodeFromJsonElement<T>(it) }
