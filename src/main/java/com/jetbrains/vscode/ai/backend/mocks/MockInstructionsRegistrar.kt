/*
 * Keeps the mock instructions received so far, in arrival order, either as commands or as agent
 * sessions. register tries to decode the text first as a command and then as an agent session, and
 * logs text that matches neither.
 */
package com.jetbrains.vscode.ai.backend.mocks

import com.jetbrains.vscode.ai.backend.mocks.services.MockCommandSerializer
import com.jetbrains.vscode.ai.backend.mocks.services.agents.MockedAgentSession
import com.jetbrains.vscode.ai.backend.mocks.services.agents.MockedAgentSessionSerializer
import java.util.logging.Logger
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Profile("mock")
@Component
class MockInstructionsRegistrar {
  companion object {
    val logger = Logger.getLogger(MockInstructionsRegistrar::class.qualifiedName)

    private fun describeCommand(cmd: MockCommand): String =
      "Command received: $cmd"

    private fun describeAgentSession(agent: MockedAgentSession): String =
      "Agent session received: $agent"
  }

  /**
   * Insertion-ordered sets, so re-registering an equal instruction neither adds a duplicate nor
   * moves the existing entry.
   */
  val commandInstructions: MutableSet<MockCommand> = LinkedHashSet()
  val agentInstructions: MutableSet<MockedAgentSession> = LinkedHashSet()

  fun register(instruction: String) {
    // Decoding errors are swallowed, so a failure here falls through to the agent-session attempt.
    runCatching { MockCommandSerializer.deserialize(instruction) }.getOrNull()?.let { command ->
      when (command) {
        is ResetMocksCommand -> {
          // A reset command empties both sets and is not stored itself.
          commandInstructions.clear()
          agentInstructions.clear()
        }

        else -> commandInstructions.add(command)
      }
      logger.info { describeCommand(command) }
      return
    }
    runCatching { MockedAgentSessionSerializer.deserialize(instruction) }.getOrNull()?.let { agent ->
      agentInstructions.add(agent)
      logger.info { describeAgentSession(agent) }
      return
    }
    logger.info("Unknown instruction: $instruction")
  }
}
