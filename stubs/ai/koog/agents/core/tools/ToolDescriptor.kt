// Stand-in for the agent framework's tool descriptions (outside code).
package ai.koog.agents.core.tools

/**
 * Only strings here; Koog's also has integer, boolean, list.
 */
sealed class ToolParameterType(val name: kotlin.String) {
  object String : ToolParameterType("string")
}

data class ToolParameterDescriptor(val name: String, val description: String, val type: ToolParameterType)

data class ToolDescriptor(
  val name: String,
  val description: String,
  val requiredParameters: List<ToolParameterDescriptor> = emptyList(),
  val optionalParameters: List<ToolParameterDescriptor> = emptyList(),
)
