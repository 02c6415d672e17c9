/*
 * Contract for a completion source: availability is judged from a TasksRoster, and completion text
 * is fetched through a SuspendableAPIGatewayClient using JetTaskParameters. Both calls suspend.
 */
package ai.grazie.code.lsp.server.features.completion.providers

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.code.lsp.server.features.JetTaskParameters
import ai.grazie.model.task.roster.TasksRoster

interface CompletionProvider {
  suspend fun isAvailable(roster: TasksRoster): Boolean

  suspend fun provideCompletion(completionClient: SuspendableAPIGatewayClient, params: JetTaskParameters): CharSequence
}
