package com.jetbrains.vscode.ai.backend.services.licensing

import com.intellij.ml.llm.activation.platform.info
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

class ScreenFlowCollector(private val bridge: AiaScreenManagerBridge) {
    /**
     * collectLatest cancels a send still in progress when a newer descriptor arrives.
     */
    suspend fun collect(flow: Flow<ScreenDescriptor>) = flow.collectLatest {
        info(LOG, "Sending screen $it")
        bridge.sendScreen(bridge.clientEndpoint, it)
    }
}
