/*
 * Declares the request "statistics/getStateEvents", sending a wrapped group id and awaiting a
 * response whose value may be null.
 */
package com.jetbrains.vscode.ai.backend.features

import java.util.concurrent.CompletableFuture
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment

@JsonSegment("statistics")
interface StatisticsProxy {
  @JsonRequest("getStateEvents")
  fun getStateEvents(request: StatisticsGetStateEventsRequest): CompletableFuture<StatisticsGetStateEventsResponse>
}
