package com.jetbrains.vscode.ai.backend.services.licensing.ssl

/**
 * Parameters for the addCertificate notification.
 */
data class AddCertificateParams(
    val alias: String,
    val certificate: String,
)
