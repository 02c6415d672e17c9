/*
 * Declares the JSON-RPC notifications healthSupervisor/retry and healthSupervisor/initialized that
 * this service receives from the client.
 */
package com.jetbrains.vscode.ai.backend.services.licensing

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment

@JsonSegment("healthSupervisor")
interface HealthSupervisorHandler {
  @JsonNotification("retry")
  fun retry(onRetryUuid: String)

  @JsonNotification("initialized")
  fun initialized()
}
