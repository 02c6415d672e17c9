/*
 * Supplies application metrics by asking the statistics handler for state events stored under this
 * collector's group id. getMetricsAsync delegates to getMetricEventsFromFrontend, which subclasses
 * may override.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics

import com.jetbrains.fus.reporting.schema.BaseEventId
import com.jetbrains.vscode.ai.backend.features.StatisticsHandler
import com.jetbrains.vscode.ai.backend.usagestatistics.collectors.ApplicationUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.collectors.MetricEvent

abstract class LspFrontendApplicationUsagesCollector(private val statisticsHandler: StatisticsHandler) : ApplicationUsagesCollector() {

    open val actionDataObjects: MutableMap<BaseEventId, Class<out Any>> = mutableMapOf()

    open suspend fun getMetricEventsFromFrontend(): List<MetricEvent>? {
        return statisticsHandler.getStateEvents(this.group.id)
    }

    abstract fun getMetric(actionDataObject: Any): MetricEvent

    override suspend fun getMetricsAsync(): List<MetricEvent> {
        // A null answer from the frontend yields an empty metric list instead of failing the
        // collection.
        return getMetricEventsFromFrontend() ?: emptyList()
    }
}
