package com.jetbrains.vscode.ai.backend.services.licensing.ssl

import java.security.cert.X509Certificate

/**
 * Interface for trust managers that can have certificates added and removed dynamically.
 * Custom certificates can be added/removed by client.
 */
interface MutableTrustManager : ClientOnlyTrustManager {
    /**
     * Add a certificate with a name.
     * @param alias The alias for the certificate
     * @param certificate The certificate to add
     */
    fun addCertificate(
        alias: String,
        certificate: X509Certificate,
    )

    /**
     * Remove a certificate by name.
     * @param alias The alias of the certificate to remove
     * @return true if certificate was removed, false if not found
     */
    fun removeCertificate(alias: String): Boolean

    /**
     * Remove all added certificates.
     */
    fun clearCertificates()

    /**
     * Get all custom certificate aliases.
     * @return List of certificate aliases
     */
    fun listAliases(): List<String>
}
