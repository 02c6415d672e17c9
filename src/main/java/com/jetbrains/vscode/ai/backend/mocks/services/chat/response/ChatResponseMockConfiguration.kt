/*
 * Under the mock profile, answers a chat with the stream of the highest-priority registered chat
 * mock command matching the last user message, or else with a fixed text reply.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.chat.response

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatUserMessage
import ai.grazie.model.llm.data.stream.LLMStreamData
import com.jetbrains.vscode.ai.backend.mocks.MockInstructionsRegistrar
import kotlinx.coroutines.flow.Flow
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component
import java.util.logging.Logger

@Component
@Profile("mock")
class ChatResponseMockConfiguration(val registrar: MockInstructionsRegistrar) {

  fun chat(chat: LLMChat): Flow<LLMStreamData> {
    val message = chat.messages.lastOrNull { it is LLMChatUserMessage }?.content ?: ""
    logger.info("Got message $message from chat: $chat.\n")

    // The sort is stable, so equal priorities keep registration order, and a matching DIAGNOSTICS
    // command (2) beats a matching TEXT one (0).
    val commands = registrar.commandInstructions
      .filterIsInstance<ChatResponseMockCommand>()
      .sortedByDescending { it.executionParameters.priority }
    val command = commands.firstOrNull { it.isApplicable(message) } ?: defaultCommand

    // Only FUNCTION_CALL is one-shot; removing it lets later matching requests reach other
    // commands.
    if (command.executionParameters.callOnce) {
      registrar.commandInstructions.remove(command)
    }

    logger.info("Matched command $command")
    return command.execute()
  }

  companion object {
    val logger: Logger = Logger.getLogger(this::class.qualifiedName)
    val defaultCommand = ChatTextCommand("", "Unexpected input")
  }
}
