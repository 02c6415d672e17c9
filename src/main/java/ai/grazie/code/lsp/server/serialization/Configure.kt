package ai.grazie.code.lsp.server.serialization

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter
import org.eclipse.lsp4j.jsonrpc.json.adapters.EnumTypeAdapter

/**
 * The project's additions to LSP4J's Gson set-up: the project's enums go on the wire by constant
 * name, as their classes say; LSP4J's own protocol enums keep its numbers.
 */
fun GsonBuilder.configure(): GsonBuilder = registerTypeAdapterFactory(EnumByNameFactory)

private object EnumByNameFactory : TypeAdapterFactory {
  override fun <T> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
    val raw = type.rawType
    if (!raw.isEnum || raw.name.startsWith("org.eclipse.lsp4j.")) return null
    // LSP4J's adapter reads both names and numbers.
    val lsp4j = EnumTypeAdapter.Factory().create(gson, type)
    return object : TypeAdapter<T>() {
      override fun write(out: JsonWriter, value: T?) {
        out.value((value as Enum<*>?)?.name)
      }

      override fun read(reader: JsonReader): T? = lsp4j.read(reader)
    }
  }
}
