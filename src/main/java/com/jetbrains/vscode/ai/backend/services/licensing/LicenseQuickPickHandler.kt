/*
 * Declares JSON-RPC notifications under the licenseQuickPick segment, so they arrive as
 * licenseQuickPick/select and licenseQuickPick/refresh and expect no reply.
 */
package com.jetbrains.vscode.ai.backend.services.licensing

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment

@JsonSegment("licenseQuickPick")
interface LicenseQuickPickHandler {

    @JsonNotification("select")
    fun select(licenseId: String)

    @JsonNotification("refresh")
    fun refresh()
}
