// Stand-in for the Grazie JSON object (outside code): parsed JSON text.
package ai.grazie.utils.json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

class JSONObject(text: String) {
  val value: JsonObject = Json.parseToJsonElement(text).jsonObject

  override fun toString() = value.toString()
}
