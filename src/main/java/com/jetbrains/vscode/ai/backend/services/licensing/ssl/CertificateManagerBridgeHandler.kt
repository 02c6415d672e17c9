/*
 * Declares JSON-RPC notifications under the certificateManager segment, so the client sends them
 * as certificateManager/addCertificate, certificateManager/removeCertificate and
 * certificateManager/initialized, with no response expected.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.ssl

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment

/**
 * JSON-RPC notification handler for certificate management from the client.
 */
@JsonSegment("certificateManager")
interface CertificateManagerBridgeHandler {
    @JsonNotification("addCertificate")
    fun addCertificate(params: AddCertificateParams)

    @JsonNotification("removeCertificate")
    fun removeCertificate(params: RemoveCertificateParams)

    @JsonNotification("initialized")
    fun initialized()
}
