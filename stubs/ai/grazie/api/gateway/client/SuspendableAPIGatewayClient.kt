// Plain stand-in for the Grazie API gateway client (outside code). There is no AI, auth or quota
// server here: every server call fails with status 503. Task calls go to the in-process task
// service the client was made with, when there is one.
package ai.grazie.api.gateway.client

import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatBuilder
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.parameters.LLMConfig
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.cloud.exceptions.HttpExceptionBase
import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.data.v3.TaskStreamData
import ai.grazie.model.task.roster.TasksRoster
import ai.grazie.quota.Quota
import ai.grazie.quota.QuotaRefill
import ai.grazie.utils.mpp.time.Timestamp
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class SuspendableAPIGatewayClient(
  val apiUrl: String,
  private val httpClient: SuspendableHTTPClient? = null,
  val authType: AuthType = AuthType.User,
  private val tasksService: SuspendableTasksService? = null,
) {
  inner class Tasks {
    suspend fun execute(call: TaskCallData): Flow<TaskStreamData> = (tasksService ?: unavailable()).execute(call, null)
    suspend fun roster(): TasksRoster = (tasksService ?: unavailable()).roster()
  }

  fun tasksWithStreamData(): Tasks = Tasks()

  inner class Auth {
    suspend fun userInfo(jwt: String): Unit = unavailable()
    suspend fun register(jwt: String): Unit = unavailable()
    suspend fun getAccessV2(jwt: String, aipLicense: String): AccessInfo = unavailable()
    suspend fun verifyV3(): Timestamp = unavailable()
    suspend fun refreshV3(): String = unavailable()
  }

  class AccessInfo(val token: String)

  fun auth(): Auth = Auth()

  inner class Quotas {
    suspend fun get(): Quota = unavailable()
    suspend fun refill(): QuotaRefill = unavailable()
  }

  fun quota(): Quotas = Quotas()

  inner class Llm {
    inner class V8 {
      fun chat(prompt: LLMPromptID, profile: LLMProfileID, chat: LLMChat, attributes: Attributes): Flow<LLMStreamData> = flow { unavailable() }
    }

    inner class V9 {
      fun chat(prompt: LLMPromptID, messages: LLMChatBuilder.() -> Unit, profile: LLMProfileID, config: LLMConfig): Flow<LLMStreamData> =
        flow { unavailable() }
    }

    fun v8() = V8()
    fun v9() = V9()
  }

  fun llm(): Llm = Llm()

  internal fun unavailable(): Nothing = throw HttpExceptionBase(503, "No AI server is reachable at $apiUrl")
}
