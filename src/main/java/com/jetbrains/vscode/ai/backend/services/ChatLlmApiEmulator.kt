/*
 * Replays assistant replies recorded in chats/dump.txt under the caches folder instead of calling
 * a model. The file is parsed once, at construction, into an ordered list of reply texts. Each
 * chat call then picks the reply that matches how many assistant turns the history already holds,
 * and streams it in timed chunks.
 */
package com.jetbrains.vscode.ai.backend.services

import ai.grazie.code.lsp.server.features.CachesConfig
import ai.grazie.code.lsp.server.services.TasksChatMessage
import ai.grazie.code.lsp.server.services.TasksChatRole
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamText
import java.nio.file.Path
import kotlin.io.path.exists
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ChatLlmApiEmulator(cachesConfig: CachesConfig) {
    /**
     * This is null only when dump.txt is absent. A file that matches neither format yields an
     * empty list, so chat still returns null for every request.
     */
    private val hardcodedMessages: List<String>? = run {
            /*
            Expected format of the dump.txt file (there can be multiple responses):
            ==============================================
            LLMChatAssistantMessageText(
            content=Here's a component that prints the hello world message:, thoughtSignature=null)
            ...
             */
            val folder = cachesConfig.workspaceCachesFolder ?: cachesConfig.globalCachesFolder
            val path = Path.of(folder).resolve("chats")
            val dumpFile = path.resolve("dump.txt")
            if (dumpFile.exists()) {
                val content = dumpFile.toFile().readText()
                val s = "=============================================="
                val assistantMessages = content.split(s)
                    .filter { it.trim().startsWith("LLMChatAssistantMessageText") }
                    .map { it.substringAfter("content=").substringBefore(", thoughtSignature=") }
                // Falls back to the second dump layout, dash-separated TasksChatAssistantMessage
                // blocks, only when the first layout found no replies.
                assistantMessages.ifEmpty {
                    val s = "------------------------------------------------------------------------------"
                    content.split(s)
                        .filter { it.trim().startsWith("TasksChatAssistantMessage") }
                        .map { it.substringAfter("content=").substringBeforeLast(")") }
                }
            } else null
        }

    fun chat(messages: List<TasksChatMessage>): Flow<LLMStreamData>? {
        if (hardcodedMessages == null) return null
        // This is the index of the next reply. A history holding two assistant messages selects
        // the third recorded reply, and an index past the end of the list makes chat return null.
        val responseIndex = messages.count { it.role == TasksChatRole.Assistant.role }
        val hardCodedText = hardcodedMessages.getOrNull(responseIndex) ?: return null
        return flowText(hardCodedText)
    }

    /**
     * A 250-character reply becomes chunks of 100, 100 and 50 characters, each emitted after a 10
     * ms pause.
     */
    private fun flowText(content: String, delayMs: Long = 10, chunkSize: Int = 100): Flow<LLMStreamText> = flow {
        content.chunked(chunkSize).forEach {
            delay(delayMs)
            emit(LLMStreamText(it))
        }
    }
}
