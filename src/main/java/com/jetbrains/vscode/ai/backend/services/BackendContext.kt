/*
 * Read-only settings the backend receives: staging flag, optional tokens and extension version.
 */
package com.jetbrains.vscode.ai.backend.services

interface BackendContext {
    val isStaging: Boolean
    val applicationToken: String?
    val userToken: String?
    val extensionVersion: String
}
