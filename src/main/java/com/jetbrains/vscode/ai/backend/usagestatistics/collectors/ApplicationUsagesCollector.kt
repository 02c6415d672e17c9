/*
 * Base for "state" collectors, which report their metrics on request.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.collectors

public abstract class ApplicationUsagesCollector : FeatureUsagesCollector() {
  final override fun groupType(): String {
    return "state"
  }

  /**
   * Returns an empty list unless a subclass overrides it.
   */
  public open suspend fun getMetricsAsync(): List<MetricEvent> {
    return emptyList<MetricEvent>()
  }
}
