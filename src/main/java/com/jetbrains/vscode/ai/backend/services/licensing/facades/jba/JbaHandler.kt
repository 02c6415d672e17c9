/*
 * JSON-RPC notifications in the "jba" segment, received as "jba/logout" and "jba/resetLicense".
 */
package com.jetbrains.vscode.ai.backend.services.licensing.facades.jba

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment

@JsonSegment("jba")
interface JbaHandler {
  @JsonNotification("logout")
  fun logout()

  @JsonNotification("resetLicense")
  fun resetLicense()
}
