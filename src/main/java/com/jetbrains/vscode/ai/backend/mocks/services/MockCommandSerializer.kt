/*
 * Converts MockCommand objects to and from JSON text. The shared json instance is built once from
 * configureJson, and configureMockCommand registers every concrete command with its serializer.
 * serialize and deserialize both go through MockCommand.serializer(), so the JSON carries a "type"
 * field naming the concrete class and decoding uses it to pick the subclass.
 */
package com.jetbrains.vscode.ai.backend.mocks.services

import com.jetbrains.vscode.ai.backend.mocks.MockCommand
import com.jetbrains.vscode.ai.backend.mocks.ResetMocksCommand
import com.jetbrains.vscode.ai.backend.mocks.services.chat.features.GenerateTitleCommand
import com.jetbrains.vscode.ai.backend.mocks.services.chat.response.ChatErrorCommand
import com.jetbrains.vscode.ai.backend.mocks.services.chat.response.ChatTextCommand
import com.jetbrains.vscode.ai.backend.mocks.services.chat.response.GetCurrentCodeChatLLMFunctionCallCommand
import com.jetbrains.vscode.ai.backend.mocks.services.chat.response.GetFileChatLLMFunctionCallCommand
import com.jetbrains.vscode.ai.backend.mocks.services.chat.response.GetObjectChatLLMFunctionCallCommand
import com.jetbrains.vscode.ai.backend.mocks.services.code.CodeGenerateCommand
import com.jetbrains.vscode.ai.backend.mocks.services.code.CodeGenerateErrorCommand
import com.jetbrains.vscode.ai.backend.mocks.services.completion.CompletionCommand
import com.jetbrains.vscode.ai.backend.mocks.services.vcs.CommitGenerateCommand
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.SerializersModuleBuilder
import kotlinx.serialization.modules.polymorphic

object MockCommandSerializer {
  /**
   * Built once when the object is first used, so every call shares the same configuration and
   * module.
   */
  private val json = Json { configureJson(this) }

  fun serialize(instruction: MockCommand): String {
    // Writes the concrete command's fields plus a "type" field, e.g. ResetMocksCommand() becomes
    // {"type":"ResetMocksCommand"}.
    return json.encodeToString(MockCommand.serializer(), instruction)
  }

  fun deserialize(message: String): MockCommand {
    // The "type" value must match a registered subclass's serial name; an unknown or missing type
    // throws a SerializationException.
    return json.decodeFromString(MockCommand.serializer(), message)
  }

  private fun configureJson(builder: JsonBuilder) {
    // Extra fields in incoming messages are skipped instead of failing the decode, but an unknown
    // "type" still fails.
    builder.ignoreUnknownKeys = true
    // The field holding the subclass name is called "type", so command classes must not declare a
    // property with that serial name.
    builder.classDiscriminator = "type"
    builder.serializersModule = SerializersModule {
      configureMockCommand()
    }
  }

  private fun SerializersModuleBuilder.configureMockCommand() {
    // Each subclass is registered with its own serializer under MockCommand. Adding a new command
    // means adding a subclass line here so its "type" name can be encoded and decoded.
    polymorphic(MockCommand::class) {
      /**
       * Mocking Commands
       */
      subclass(ResetMocksCommand::class, ResetMocksCommand.serializer())

      /**
       * Chat
       */
      subclass(ChatTextCommand::class, ChatTextCommand.serializer())
      subclass(GetCurrentCodeChatLLMFunctionCallCommand::class, GetCurrentCodeChatLLMFunctionCallCommand.serializer())
      subclass(GetFileChatLLMFunctionCallCommand::class, GetFileChatLLMFunctionCallCommand.serializer())
      subclass(GetObjectChatLLMFunctionCallCommand::class, GetObjectChatLLMFunctionCallCommand.serializer())
      subclass(ChatErrorCommand::class, ChatErrorCommand.serializer())
      subclass(GenerateTitleCommand::class, GenerateTitleCommand.serializer())

      /**
       * Completion
       */
      subclass(CompletionCommand::class, CompletionCommand.serializer())

      /**
       * Code
       */
      subclass(CodeGenerateCommand::class, CodeGenerateCommand.serializer())
      subclass(CodeGenerateErrorCommand::class, CodeGenerateErrorCommand.serializer())

      /**
       * VCS
       */
      subclass(CommitGenerateCommand::class, CommitGenerateCommand.serializer())
    }
  }
}
