/*
 * Builds one TLS SSLContext around a single TrustManager instance when the component is
 * constructed.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.ssl

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

import org.springframework.stereotype.Component

/**
 * Implementation of [CertificateManager] that manages SSL certificates.
 */
@Component
class CertificateManagerImpl : CertificateManager {
    override val trustManager: TrustManager = TrustManager()

    override val sslContext: SSLContext =
        SSLContext.getInstance("TLS").apply {
            init(null, arrayOf(trustManager), null)
            // From here on, HttpsURLConnection and the JVM default context both use this context's
            // trust decisions.
            HttpsURLConnection.setDefaultSSLSocketFactory(this.socketFactory)
            SSLContext.setDefault(this)
        }
}
