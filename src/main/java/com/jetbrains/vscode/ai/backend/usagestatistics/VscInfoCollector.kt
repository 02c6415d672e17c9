/*
 * Logs the editor's environment as a state event. The constructor ties environmentEvent to
 * EnvironmentData in the inherited actionDataObjects map. getMetric then turns each such object
 * into one metric carrying the editor version and UI kind.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics

import com.jetbrains.fus.reporting.schema.EventFields
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.vscode.ai.backend.features.StatisticsHandler
import com.jetbrains.vscode.ai.backend.usagestatistics.collectors.MetricEvent
import org.springframework.context.annotation.Lazy
import org.springframework.stereotype.Component

/**
 * The editor's state, which the client reports when asked for the state events of this group.
 */
@Lazy
@Component
class VscInfoCollector(@Lazy statisticsHandler: StatisticsHandler) : LspFrontendApplicationUsagesCollector(statisticsHandler) {
  override val group: EventLogGroup get() = GROUP

  init {
    actionDataObjects[environmentEvent] = EnvironmentData::class.java
  }

  override fun getMetric(actionDataObject: Any): MetricEvent {
    // The cast fails for any object that is not EnvironmentData, the only class registered in
    // init.
    val data = actionDataObject as EnvironmentData
    // A field the client left out stays null in the map.
    return MetricEvent(environmentEvent.eventId, mapOf("vscodeVersion" to data.vscodeVersion, "uiKind" to data.uiKind))
  }

  /** The editor's environment as the client sends it. */
  data class EnvironmentData(var vscodeVersion: String? = null, var uiKind: String? = null)

  companion object {
    val GROUP = EventLogGroup("vsc.info", 1, EventLogGroup.Type.STATE, "The editor's environment")
    val environmentEvent = GROUP.registerEvent(
      "environment",
      EventFields.StringValidatedByRegexp("vscodeVersion", "version", "Editor version"),
      EventFields.String("uiKind", listOf("desktop", "web"), "Kind of editor UI"),
    )
  }
}
