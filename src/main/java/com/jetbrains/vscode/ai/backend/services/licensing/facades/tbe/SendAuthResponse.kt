/*
 * Binds a prepared auth response to a channel; invoking it suspends until the channel accepts that
 * response.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.facades.tbe

import kotlinx.coroutines.channels.Channel

class SendAuthResponse(private val channel: Channel<TbeServiceImpl.EnterpriseIntelliJAuthResponse>, private val response: TbeServiceImpl.EnterpriseIntelliJAuthResponse) {
  suspend operator fun invoke() {
    channel.send(response)
  }
}
