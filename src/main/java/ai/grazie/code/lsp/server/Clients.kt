/*
 * Keeps the gateway client of the current authorisation in a state flow. update builds a new
 * client from the context's server, or stores null, and readers either take the current value or
 * collect the flow to follow changes.
 */
package ai.grazie.code.lsp.server

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.code.lsp.server.server.GrazieContext
import com.jetbrains.vscode.ai.backend.taskApi.CustomTaskServiceProvider
import kotlinx.coroutines.flow.MutableStateFlow
import org.springframework.stereotype.Component

/**
 * The AI clients of the current authorisation; each is null while there is none.
 */
@Component
class Clients(private val customTaskServiceProvider: CustomTaskServiceProvider) {
  val featuresClient = ClientHolder()

  fun update(ctx: GrazieContext?) {
    // A null context, or a context without a server, clears the client.
    featuresClient.client.value = ctx?.server?.let {
      SuspendableAPIGatewayClient(it, tasksService = customTaskServiceProvider.service)
    }
  }

  class ClientHolder {
    val client: MutableStateFlow<SuspendableAPIGatewayClient?> = MutableStateFlow(null)
    fun get(): SuspendableAPIGatewayClient? = client.value
  }
}
