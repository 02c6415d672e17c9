package com.jetbrains.vscode.ai.backend.services.licensing.ssl

import javax.net.ssl.SSLContext

/**
 * Interface for managing SSL certificates.
 */
interface CertificateManager {
    val trustManager: TrustManager
    /**
     * CertificateManagerImpl initialises this context with trustManager as its sole trust manager.
     */
    val sslContext: SSLContext
}
