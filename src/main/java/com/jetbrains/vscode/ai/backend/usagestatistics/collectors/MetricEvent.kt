/*
 * One metric event: an id plus field values that may be null.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.collectors

public data class MetricEvent(public val eventId: String, public val data: Map<String, Any?>)
