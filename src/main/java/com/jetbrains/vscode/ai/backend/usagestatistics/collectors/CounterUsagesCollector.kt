/*
 * Base for collectors whose group type is fixed to "counter".
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.collectors

public abstract class CounterUsagesCollector : FeatureUsagesCollector() {
  final override fun groupType(): String {
    return "counter"
  }
}
