package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import kotlinx.serialization.Serializable

/**
 * An event the client sends, decoded by its `"$type"` (`<group>:<event>`, the subclass's serial
 * name), which logs itself through its group's collector.
 */
@Serializable
sealed class GeneratedCollectorData {
  abstract fun logByCollector(collector: LspFrontendCounterUsagesCollector)
}
