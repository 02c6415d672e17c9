/*
 * Declares the "statistics" JSON-RPC service, where lsp4j names each annotated method
 * "statistics/<name>": schema and updates-data requests plus two notifications logging frontend
 * events. Unannotated members get no JSON-RPC mapping and are called directly; these log backend
 * events, list state events for a group id and look up a collector by class. The
 * logCounterUsagesCollectorEvent overloads differ only by request data type.
 */
package com.jetbrains.vscode.ai.backend.features

import com.jetbrains.vscode.ai.backend.usagestatistics.collectors.FeatureUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.collectors.MetricEvent
import java.util.concurrent.CompletableFuture
import org.eclipse.lsp4j.jsonrpc.services.JsonNotification
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment

@JsonSegment("statistics")
interface StatisticsHandler {
  @JsonRequest("getEventsSchema")
  fun getEventsSchema(): CompletableFuture<String>

  @JsonRequest("getUpdatesData")
  fun getUpdatesData(): CompletableFuture<UpdatesConfig>

  @JsonNotification("logCounterUsagesCollectorEvent")
  fun logCounterUsagesCollectorEvent(data: FrontendStatisticsEventLogRequestData): CompletableFuture<Unit>

  fun logCounterUsagesCollectorEvent(data: BackendStatisticsEventLogRequestData)

  fun getStateEvents(groupId: String): List<MetricEvent>

  fun <T : FeatureUsagesCollector> getCollector(type: Class<T>): T

  @JsonNotification("logGeneratedCounterUsagesCollectorEvent")
  fun logGeneratedCounterUsagesCollectorEvent(data: FrontendGeneratedStatisticsEventLogRequestData): CompletableFuture<Unit>
}
