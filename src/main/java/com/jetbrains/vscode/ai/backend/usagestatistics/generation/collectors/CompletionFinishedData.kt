/*
 * Field-less serializable event, picked by its serial name when decoding; logging casts the given
 * collector to ActionEventsCollector, so passing any other collector throws ClassCastException.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vscai.action.events:completionFinished")
class CompletionFinishedData : GeneratedCollectorData() {

    override fun logByCollector(collector: LspFrontendCounterUsagesCollector) {
        (collector as ActionEventsCollector).log(this)
    }
}
