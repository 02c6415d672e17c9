package com.jetbrains.vscode.ai.backend.services.licensing.facades.jba

private suspend fun JbaServiceImpl.collectStatus(jbaAuthenticated: JbaAuthenticated?) {
  // A null authentication publishes JbaUnauthenticated, so the status is never null.
  _jbaStatus.value = jbaAuthenticated ?: JbaUnauthenticated
}
