/*
 * Jackson XML root type: a config element holding a single oauth settings block.
 */
package com.jetbrains.vscode.ai.backend.services.licensing

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

@JacksonXmlRootElement(localName = "config")
data class JbaXmlConfig(
    val oauth: JbaXmlOAuth,
)
