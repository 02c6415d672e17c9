/*
 * OAuth client settings with no defaults, nested under the config root when read from XML.
 */
package com.jetbrains.vscode.ai.backend.services.licensing

data class JbaXmlOAuth(
    val clientId: String,
    val scope: String,
    val authEndpoint: String,
    val tokenEndpoint: String,
)
