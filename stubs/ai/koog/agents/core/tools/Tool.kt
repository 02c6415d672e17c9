// Stand-in for the agent framework's tools (outside code): a tool takes serializable arguments
// and gives a serializable result.
package ai.koog.agents.core.tools

import kotlinx.serialization.KSerializer

/** Marks the code that may call tools directly, outside an agent's own loop. */
interface DirectToolCallsEnabler

abstract class Tool<Args, Result> {
  abstract val argsSerializer: KSerializer<Args>
  abstract val resultSerializer: KSerializer<Result>
  abstract val description: String
  abstract val name: String

  abstract suspend fun execute(args: Args): Result

  suspend fun execute(args: Args, enabler: DirectToolCallsEnabler): Result = execute(args)
}
