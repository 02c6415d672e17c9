package ai.grazie.code.lsp.server.server

import ai.grazie.model.auth.GrazieAgent

/**
 * What an authorised client of the AI server needs: the activation's token, profile and server,
 * and this program's agent. The token is masked in the text form, which is logged.
 */
data class GrazieContext(
  val token: String?,
  val profile: String?,
  val server: String?,
  val agent: GrazieAgent,
) {
  override fun toString(): String =
    "GrazieContext(token=${if (token == null) "null" else "***"}, profile=$profile, server=$server, agent=$agent)"
}
