/*
 * Reads account details out of the authenticated account's id token, and logs and returns null on
 * any failure.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.facades.jba

import com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.getOrLogException
import java.util.Base64

// Decodes the payload part of the JWT id token.
internal fun JbaAuthenticated.details(): JBAccountDetails? =
  runCatching {
    jbAccount.idToken.split(".").also {
      // The payload is segment 1. A token with no dot throws here, and runCatching turns that into
      // a null result.
      if (it.size < 2) throw Exception("Invalid id token")
    }[1].let { Base64.getUrlDecoder().decode(it).decodeToString() }
      .let { json.decodeFromString<JBAccountDetails>(it) }
  }.getOrLogException(LOG)
