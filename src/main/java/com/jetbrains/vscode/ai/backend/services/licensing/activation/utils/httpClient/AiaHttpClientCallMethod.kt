/*
 * Maps an HTTP method name to its constant by exact, case-sensitive match, so any other text such
 * as "get" yields UNKNOWN.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient

enum class AiaHttpClientCallMethod {
    GET, POST, PUT, PATCH, DELETE, HEAD, OPTIONS, UNKNOWN;

    companion object {
        fun fromString(s: String): AiaHttpClientCallMethod {
            return entries.find { it.name == s } ?: UNKNOWN
        }
    }
}
