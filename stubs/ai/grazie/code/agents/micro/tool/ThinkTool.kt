// Stand-in for the agents' think tool (outside code): it records a thought and changes nothing.
package ai.grazie.code.agents.micro.tool

import ai.koog.agents.core.tools.Tool
import ai.koog.agents.core.tools.ToolDescriptor
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer

object ThinkTool : Tool<ThinkTool.Args, String>() {
  @Serializable
  data class Args(val thought: String)

  val descriptor = ToolDescriptor("think", "Thinks about the next step")

  override val argsSerializer = Args.serializer()
  override val resultSerializer = String.serializer()
  override val description = descriptor.description
  override val name = descriptor.name

  override suspend fun execute(args: Args): String = args.thought
}
