/*
 * Holds one chat's stored state as an immutable serializable value. Each mutator builds a new
 * instance with copy() and then passes it through updateTime(), so any change stamps
 * lastUpdateTime with the current UTC epoch seconds. create gives an empty chat with only the id
 * set.
 */
package com.jetbrains.vscode.ai.backend.repositories.chats

import ai.grazie.code.lsp.server.services.TasksChatMessage
import com.jetbrains.vscode.ai.backend.services.chat.ChatMode
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.UUID
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class LspChat(
    @Contextual
    val id: UUID,
    val chatName: String?,
    val mode: ChatMode?,
    val lastUsedProfile: String?,
    val lastUpdateTime: Long, // todo: Instant?.
    val history: List<TasksChatMessage>,
    val options: Map<String, String>
) {
    companion object {
        fun create(id: UUID) = LspChat(
            id,
            chatName = null,
            mode = null,
            lastUsedProfile = null,
            lastUpdateTime = OffsetDateTime.now(ZoneOffset.UTC).toEpochSecond(),
            history = emptyList(),
            options = emptyMap()
        )
    }

    fun rename(name: String) = copy(chatName = name).updateTime()
    fun setMode(mode: ChatMode) = copy(mode = mode).updateTime()
    fun setLastUsedProfile(profile: String) = copy(lastUsedProfile = profile).updateTime()
    /**
     * A new random id keeps the copy apart from its source; history and options go into new
     * collection instances.
     */
    fun duplicate() = copy(id = UUID.randomUUID(), history = history.toList(), options = options.toMap()).updateTime()
    fun setMessages(messages: List<TasksChatMessage>) = copy(history = messages.toList()).updateTime()
    /**
     * Messages are appended in argument order; calling with none still refreshes the timestamp.
     */
    fun appendMessages(vararg messages: TasksChatMessage) = copy(history = history + messages).updateTime()
    fun setOption(key: String, value: String) = copy(options = options + (key to value)).updateTime()
    fun dropOption(key: String) = copy(options = options - key).updateTime()
    fun updateTime() = copy(lastUpdateTime = OffsetDateTime.now(ZoneOffset.UTC).toEpochSecond())
}
