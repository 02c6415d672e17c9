/*
 * A serializable event record with no fields of its own. When logged, it casts the given collector
 * to ChatMessageActionsCollector and passes itself to that collector's matching log overload, so
 * any other collector type throws ClassCastException.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vscai.chat.messageActions:contextMenuRepromptClicked")
class ContextMenuRepromptClickedData : GeneratedCollectorData() {
    override fun logByCollector(collector: LspFrontendCounterUsagesCollector) {
        (collector as ChatMessageActionsCollector).log(this)
    }
}
