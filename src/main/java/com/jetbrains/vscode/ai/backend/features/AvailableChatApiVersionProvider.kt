/*
 * Turns the TBE auth state flow into the chat API version, kept as a hot StateFlow for readers.
 */
package com.jetbrains.vscode.ai.backend.features

import com.jetbrains.vscode.ai.backend.services.chat.ChatApiVersion
import com.jetbrains.vscode.ai.backend.services.licensing.facades.tbe.TbeAuthState
import com.jetbrains.vscode.ai.backend.services.licensing.facades.tbe.TbeService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transform
import org.springframework.stereotype.Component

/**
 * The flow starts eagerly in the given scope, so version reads V9 until a Success state with a
 * non-null aiPlatformVersion arrives and switches it to V8. Any later state without both
 * conditions, including a loss of authorization, sets it back to V9.
 */
@Component
class AvailableChatApiVersionProvider(cs: CoroutineScope, tbeService: TbeService) {
  /**
   * Chat API version derived from the current auth state
   */
  val version: StateFlow<ChatApiVersion> = tbeService.authState
    .transform { state ->
      when {
        // Authorized with a known AI platform version
        state is TbeAuthState.Success && state.info.aiPlatformVersion != null -> emit(ChatApiVersion.V8)
        else -> emit(ChatApiVersion.V9)
      }
    }
    .stateIn(cs, SharingStarted.Eagerly, ChatApiVersion.V9)
}
