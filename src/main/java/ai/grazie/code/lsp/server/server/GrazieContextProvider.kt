package ai.grazie.code.lsp.server.server

import kotlinx.coroutines.flow.StateFlow

/**
 * The current authorisation context, null while there is none.
 */
interface GrazieContextProvider {
  val grazieContext: StateFlow<GrazieContext?>
  fun invalidate()
}
