package com.jetbrains.vscode.ai.backend.services.licensing.facades.jba

import com.intellij.ml.llm.activation.platform.platformAccess
import com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.getOrLogException
import java.lang.invoke.MethodHandles
import java.util.Base64
import kotlin.jvm.kotlin
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

// Decodes the payload part of the JWT id token.
internal fun JbaAuthenticated.details(): JBAccountDetails? =
  runCatching {
    // The payload is the second dot-separated segment, base64url-encoded. Any failure here,
    // including a token with fewer than two segments, is logged and returns null.
    jbAccount.idToken.split(".").also {
      if (it.size < 2) throw Exception("Invalid id token")
    }[1].let { Base64.getUrlDecoder().decode(it).decodeToString() }
      .let { json.decodeFromString<JBAccountDetails>(it) }
  }.getOrLogException(LOG)

private fun JsonBuilder.configureJson() {
  // Claims not declared in JBAccountDetails are skipped instead of failing the decode.
  ignoreUnknownKeys = true
}
