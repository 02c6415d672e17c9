/*
 * Routes usage-statistics traffic between the frontend and the backend collectors. A logged event
 * arrives as a group id, event id and serialized fields. It goes to the frontend counter collector
 * registered for that group, is turned into that collector's data class and is logged. State
 * events are fetched through the statistics proxy, decoded, and turned into metrics by the
 * matching frontend state collector. Lookups by group id cover only frontend collectors, while
 * lookup by class also searches backend collectors. The schema, update and frontend logging
 * methods return already-completed futures.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics

import com.fasterxml.jackson.databind.ObjectMapper
import com.jetbrains.vscode.ai.backend.features.BackendStatisticsEventLogRequestData
import com.jetbrains.vscode.ai.backend.features.FrontendGeneratedStatisticsEventLogRequestData
import com.jetbrains.vscode.ai.backend.features.FrontendStatisticsEventLogRequestData
import com.jetbrains.vscode.ai.backend.features.StatisticsGetStateEventsRequest
import com.jetbrains.vscode.ai.backend.features.StatisticsHandler
import com.jetbrains.vscode.ai.backend.features.StatisticsProxy
import com.jetbrains.vscode.ai.backend.features.UpdatesConfig
import com.jetbrains.vscode.ai.backend.services.Utils
import com.jetbrains.vscode.ai.backend.usagestatistics.collectors.ApplicationUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.collectors.CounterUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.collectors.FeatureUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.collectors.MetricEvent
import com.jetbrains.vscode.ai.backend.usagestatistics.collectors.SerializedMetricEvent
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors.GeneratedCollectorData
import com.jetbrains.vscode.ai.backend.usagestatistics.reporting.MachineIdManager
import com.jetbrains.vscode.ai.backend.usagestatistics.reporting.PermanentInstallationID
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.springframework.context.annotation.Lazy
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component
import java.util.concurrent.CompletableFuture

@Lazy
@Component
@Profile("real", "mock")
class LspBackendStatisticsService(
  @Lazy private val statisticsProxy: StatisticsProxy,
  fusData: FusData,
  private val eventSchemeBuilder: EventSchemeBuilder,
): StatisticsHandler {
  /**
   * Uses "$type" as the polymorphic class discriminator when decoding GeneratedCollectorData from
   * a frontend payload.
   */
  private val json = Json { classDiscriminator = "\$type" }

  /**
   * Keyed by group id; if two frontend collectors share a group id, associateBy keeps the last
   * one. These are the only counter collectors reachable by group id.
   */
  private val frontendCounterCollectors = fusData.frontendCounterUsagesCollectors.associateBy { it.group.id }
  /**
   * Combined list used only by getCollector; frontend collectors precede backend ones, so find
   * returns a frontend match first.
   */
  private val counterCollectors = frontendCounterCollectors.values + fusData.backendCounterUsagesCollectors

  private val frontendStateCollectors = fusData.frontendApplicationUsagesCollectors.associateBy { it.group.id }
  private val stateCollectors = frontendStateCollectors.values + fusData.backendApplicationUsagesCollectors

  override fun getEventsSchema(): CompletableFuture<String> {
    return CompletableFuture.completedFuture(eventSchemeBuilder.buildEventScheme())
  }

  override fun getUpdatesData(): CompletableFuture<UpdatesConfig> {
    // Both non-null assertions throw NullPointerException if the user.name property is absent or
    // no anonymized id is produced.
    val machineId = MachineIdManager.getAnonymizedMachineId("JetBrainsUpdates", System.getProperty("user.name")!!)!!
    val installId = PermanentInstallationID.get()

    return CompletableFuture.completedFuture(UpdatesConfig(machineId, installId))
  }

  override fun logGeneratedCounterUsagesCollectorEvent(
    data: FrontendGeneratedStatisticsEventLogRequestData,
  ): CompletableFuture<Unit> {
    val handler = frontendCounterCollectors[data.groupId]
                  ?: throw IllegalArgumentException("Unknown group id: ${data.groupId}")

    // The decoded object logs itself through the collector for the group; an unknown group throws
    // before any decoding.
    json.decodeFromString<GeneratedCollectorData>(data.serializedData).logByCollector(handler)

    return CompletableFuture.completedFuture(Unit)
  }

  override fun logCounterUsagesCollectorEvent(
    data: FrontendStatisticsEventLogRequestData,
  ): CompletableFuture<Unit> {
    val handler = frontendCounterCollectors[data.groupId]
                  ?: throw IllegalArgumentException("Unknown group id: ${data.groupId}")
    val event = handler.group.events.firstOrNull { it.eventId == data.eventId }
                ?: throw IllegalArgumentException("Unknown event id in group ${data.groupId}: ${data.eventId}")

    // Picks the data class whose key has the same eventId; if several keys match, the first in the
    // map's iteration order is used.
    val dataObject = handler.actionDataObjects.filter { it.key.eventId == event.eventId }.values.firstOrNull()
                     ?: throw IllegalArgumentException("Deserialized data object not specified in ${data.groupId}: ${data.eventId}")
    // A new Jackson ObjectMapper is made per call to parse the fields into that class; the
    // assertion fails if the JSON is a literal null.
    val actionData = ObjectMapper().readValue(data.serializedFields, dataObject)!!

    handler.log(actionData)

    return CompletableFuture.completedFuture(Unit)
  }

  override fun logCounterUsagesCollectorEvent(
    data: BackendStatisticsEventLogRequestData,
  ) {
    // The backend request is also resolved against the frontend counter map only, so a group that
    // exists only among backend collectors throws here.
    val collector = frontendCounterCollectors[data.groupId]
                    ?: throw IllegalArgumentException("Unknown group id: ${data.groupId}")

    collector.log(data.actionData)
  }

  override fun getStateEvents(groupId: String): List<MetricEvent> {
    // runBlocking holds the calling thread until the proxy answers; a null response or null value
    // becomes a generic Exception on the next line.
    val response = runBlocking { Utils.wait(statisticsProxy.getStateEvents(StatisticsGetStateEventsRequest(groupId))) }
    val serializedData = response?.value ?: throw Exception("Failed to get state events for group $groupId")
    // ignoreUnknownKeys lets the payload carry fields SerializedMetricEvent does not declare; one
    // event that fails in buildMetricEvent aborts the whole list.
    val events = Json { ignoreUnknownKeys = true }.decodeFromString<List<SerializedMetricEvent>>(serializedData)
    return events.map { buildMetricEvent(groupId, it) }
  }

  override fun <T : FeatureUsagesCollector> getCollector(type: Class<T>): T {
    // Counter collectors are searched before state collectors, and isInstance also matches
    // subclasses, so asking for a supertype returns the first collector that fits.
    val counterCollector = counterCollectors.find { type.isInstance(it) }
    if (counterCollector != null) {
      return type.cast(counterCollector)
    }

    val stateCollector = stateCollectors.find { type.isInstance(it) }
    if (stateCollector != null) {
      return type.cast(stateCollector)
    }

    throw IllegalArgumentException("Couldn't find collector of type: ${type.name}")
  }

  /**
   * Follows the same lookup chain as frontend counter logging, but against the frontend state
   * collectors, and returns the collector's metric instead of logging.
   */
  private fun buildMetricEvent(groupId: String, event: SerializedMetricEvent): MetricEvent {
    val handler = frontendStateCollectors[groupId]
                  ?: throw IllegalArgumentException("Unknown group id: $groupId")
    val descriptor = handler.group.events.firstOrNull { it.eventId == event.eventId }
                ?: throw IllegalArgumentException("Unknown event id in group $groupId: ${event.eventId}")
    val dataObject = handler.actionDataObjects.filter { it.key.eventId == descriptor.eventId }.values.firstOrNull()
                     ?: throw IllegalArgumentException("Deserialized data object not specified in $groupId: ${event.eventId}")
    val actionData = ObjectMapper().readValue(event.serializedData, dataObject)!!

    return handler.getMetric(actionData)
  }
}
