/*
 * Serializable like-or-dislike record on a chat message; its serial name selects this class when
 * decoding.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("vscai.chat.messageActions:likesClicked")
class LikesClickedData : GeneratedCollectorData() {
    var isLiked: Boolean? = null

    /**
     * The cast throws ClassCastException for any collector other than ChatMessageActionsCollector.
     */
    override fun logByCollector(collector: LspFrontendCounterUsagesCollector) {
        (collector as ChatMessageActionsCollector).log(this)
    }
}
