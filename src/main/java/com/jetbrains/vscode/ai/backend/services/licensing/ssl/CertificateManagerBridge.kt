/*
 * Receives certificate notifications from the client and turns the certificate text into an
 * X509Certificate. It then adds that certificate to, or removes it from, the mutable trust manager
 * taken from the injected CertificateManager, under the given alias.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.ssl

import java.io.ByteArrayInputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Base64

import org.springframework.stereotype.Component

/**
 * JSON-RPC bridge for managing SSL certificates. Handles incoming notifications from the client.
 */
@Component
class CertificateManagerBridge(
    private val certificateManager: CertificateManager,
) : CertificateManagerBridgeHandler {
    /**
     * Re-read on every access.
     */
    private val mutableTrustManager: MutableTrustManager
        get() = certificateManager.trustManager.getMutableTrustManager()

    override fun addCertificate(params: AddCertificateParams) {
        val certificate = parseCertificate(params.certificate)
        mutableTrustManager.addCertificate(params.alias, certificate)
    }

    /**
     * The Boolean result is dropped, so an unknown alias passes silently.
     */
    override fun removeCertificate(params: RemoveCertificateParams) {
        mutableTrustManager.removeCertificate(params.alias)
    }

    override fun initialized() {
    }

    /**
     * Accepts either a PEM block, recognised by its BEGIN marker, or bare Base64 of the DER bytes.
     * Decoding or parsing errors propagate to the caller as exceptions.
     */
    private fun parseCertificate(certPem: String): X509Certificate {
        val trimmed = certPem.trim()
        val certBytes =
            if (trimmed.contains("-----BEGIN CERTIFICATE-----")) {
                decodePem(trimmed)
            } else {
                Base64.getDecoder().decode(trimmed)
            }

        val certificateFactory = CertificateFactory.getInstance("X.509")
        return certificateFactory.generateCertificate(ByteArrayInputStream(certBytes)) as X509Certificate
    }

    /**
     * Strips the markers and CR/LF because the basic Base64 decoder rejects any character outside
     * its alphabet.
     */
    private fun decodePem(certPem: String): ByteArray {
        val cleanedPem =
            certPem
                .replace("-----BEGIN CERTIFICATE-----", "")
                .replace("-----END CERTIFICATE-----", "")
                .replace("\r", "")
                .replace("\n", "")
                .trim()
        return Base64.getDecoder().decode(cleanedPem)
    }
}
