// Stand-in for the Grazie request attributes (outside code): named values of a request.
package ai.grazie.utils.attributes

import ai.grazie.model.llm.parameters.LLMParameters

class Attributes(val values: Map<String, Value> = emptyMap()) {
  sealed class Value {
    data class Double(val value: kotlin.Double) : Value()
    data class Text(val value: String) : Value()
    data class Bool(val value: Boolean) : Value()
    data class Json(val value: String) : Value()
  }

  fun put(key: LLMParameters, value: Value) = Attributes(values + (key.fqdn to value))

  operator fun plus(other: Attributes) = Attributes(values + other.values)

  override fun toString() = "Attributes($values)"

  companion object {
    fun build(block: AttributesBuilder.() -> Unit) = AttributesBuilder().apply(block).build()
  }
}

class AttributesBuilder {
  private val values = mutableMapOf<String, Attributes.Value>()

  fun json(key: String, json: String) { values[key] = Attributes.Value.Json(json) }

  fun build() = Attributes(values.toMap())
}
