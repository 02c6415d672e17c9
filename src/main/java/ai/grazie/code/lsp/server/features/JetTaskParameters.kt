package ai.grazie.code.lsp.server.features

import ai.grazie.utils.data.DataHolder
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

/** What a completion is asked for: the file, the text around the caret, and its language. */
@Serializable
data class JetTaskParameters(val filepath: String, val prefix: String, val suffix: String, val language: String, val multiline: Boolean) {
  fun toDataHolder() = DataHolder(Json.encodeToJsonElement(serializer(), this).jsonObject)
}
