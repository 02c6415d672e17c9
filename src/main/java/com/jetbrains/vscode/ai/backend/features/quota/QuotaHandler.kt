/*
 * Declares the client-to-server notifications "quota/initialized" and "quota/refresh", which send
 * no reply.
 */
package com.jetbrains.vscode.ai.backend.features.quota

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment

@JsonSegment("quota")
interface QuotaHandler {

    @JsonNotification
    fun initialized()

    @JsonNotification("refresh")
    fun refresh()
}
