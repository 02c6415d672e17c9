/*
 * Converts mocked agent sessions to and from JSON through one shared Json instance. Its module
 * registers the tool-call and delay events as the polymorphic subtypes of MockedAgentEvent.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.agents

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic

object MockedAgentSessionSerializer {
  private val json = Json { configureJson(this) }

  fun serialize(session: MockedAgentSession): String {
    return json.encodeToString(MockedAgentSession.serializer(), session)
  }

  fun deserialize(message: String): MockedAgentSession {
    return json.decodeFromString(MockedAgentSession.serializer(), message)
  }

  private fun configureJson(builder: JsonBuilder) {
    // Extra keys in incoming JSON are skipped instead of failing decoding.
    builder.ignoreUnknownKeys = true
    val eventsModule = SerializersModule {
      MockedAgentSession.serializer()
      // Registers both event subclasses so the events list is encoded and decoded by concrete
      // type.
      polymorphic(MockedAgentEvent::class) {
        subclass(MockedAgentToolCall::class, MockedAgentToolCall.serializer())
        subclass(MockedAgentDelayCall::class, MockedAgentDelayCall.serializer())
      }
    }
    builder.serializersModule = eventsModule
  }
}
