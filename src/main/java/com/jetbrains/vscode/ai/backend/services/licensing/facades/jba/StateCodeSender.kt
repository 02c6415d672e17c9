package com.jetbrains.vscode.ai.backend.services.licensing.facades.jba

import kotlinx.coroutines.channels.Channel
import kotlin.jvm.internal.Ref

private suspend fun Channel<JbaServiceImpl.LoggingInSession.StateWithCode?>.sendStateWithCode(state: JbaServiceImpl.LoggingInSession.State?, code: Ref.ObjectRef<String>) {
  // A null state is sent as null; otherwise the code must already be set.
  send(state?.let { JbaServiceImpl.LoggingInSession.StateWithCode(it, code.element!!) } )
}
