// Stand-in for the Grazie chat title task (outside code): the task call that names a chat.
package ai.grazie.model.task.library.v2.text

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.id.TaskName
import ai.grazie.utils.data.DataHolder
import kotlinx.serialization.json.Json

object TextGenerateChatTitleTask {
  fun default(chat: LLMChat) = TaskCallData(
    TaskName("text-generate-chat-title"),
    DataHolder(mapOf("chat.history" to Json.encodeToJsonElement(LLMChat.serializer(), chat))),
  )
}
