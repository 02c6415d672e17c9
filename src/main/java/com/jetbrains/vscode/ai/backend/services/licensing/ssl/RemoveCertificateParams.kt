/*
 * Carries the alias of a certificate that should be removed.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.ssl

data class RemoveCertificateParams(val alias: String)
