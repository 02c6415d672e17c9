// Stand-in for the prompt executor's tool conversion (outside code).
package ai.jetbrains.code.prompt.executor.clients.grazie.koog.converters

import ai.grazie.model.llm.chat.tool.LLMTool
import ai.koog.agents.core.tools.ToolDescriptor
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** The tool as the AI server takes it: its parameters as a JSON schema. */
fun ToolDescriptor.toLLMTool(): LLMTool {
  val schema = buildJsonObject {
    put("type", "object")
    put("properties", buildJsonObject {
      (requiredParameters + optionalParameters).forEach { parameter ->
        put(parameter.name, buildJsonObject {
          put("type", parameter.type.name)
          put("description", parameter.description)
        })
      }
    })
    put("required", JsonArray(requiredParameters.map { JsonPrimitive(it.name) }))
  }
  return LLMTool(name, description, schema.toString())
}
