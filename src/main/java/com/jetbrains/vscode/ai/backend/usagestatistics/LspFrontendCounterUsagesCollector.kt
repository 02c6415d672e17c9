/*
 * Base for counter collectors that keep a map from event ids to action data classes. Its log
 * method does nothing unless a subclass overrides it.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics

import com.jetbrains.fus.reporting.schema.BaseEventId
import com.jetbrains.vscode.ai.backend.usagestatistics.collectors.CounterUsagesCollector

abstract class LspFrontendCounterUsagesCollector : CounterUsagesCollector() {
    val actionDataObjects: MutableMap<BaseEventId, Class<out Any>> = mutableMapOf()

    open fun log(actionDataObject: Any) {}
}
