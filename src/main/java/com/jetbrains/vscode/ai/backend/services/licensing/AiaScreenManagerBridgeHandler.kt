/*
 * Declares the client-to-server notifications. The segment prefixes each name, which gives
 * screenManager/intent and screenManager/initialized.
 */
package com.jetbrains.vscode.ai.backend.services.licensing

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment

@JsonSegment("screenManager")
interface AiaScreenManagerBridgeHandler {
  @JsonNotification("intent")
  fun intent(intent: IntentDescriptor)

  @JsonNotification("initialized")
  fun initialized()
}
