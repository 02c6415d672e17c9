package com.jetbrains.vscode.ai.backend.services.licensing.ssl

import java.security.cert.X509Certificate

import javax.net.ssl.X509TrustManager

/**
 * Base interface for trust managers that only verify server certificates (server authentication).
 */
interface ClientOnlyTrustManager : X509TrustManager {
    /**
     * Client certificate verification is not supported.
     */
    override fun checkClientTrusted(
        chain: Array<out X509Certificate>?,
        authType: String?,
    ) {
        // Only the server side of a TLS handshake checks client certificates, so this client never
        // expects the call.
        throw UnsupportedOperationException("Should not be called by client")
    }
}
