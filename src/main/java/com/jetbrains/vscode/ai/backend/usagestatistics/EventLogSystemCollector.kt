package com.jetbrains.vscode.ai.backend.usagestatistics

import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.vscode.ai.backend.usagestatistics.collectors.CounterUsagesCollector
import org.springframework.stereotype.Component

/**
 * The event log's own group, for the baselines of the log itself.
 */
@Component
class EventLogSystemCollector : CounterUsagesCollector() {
  override val group: EventLogGroup get() = GROUP

  companion object {
    val GROUP = EventLogGroup("vscai.event.log", 1, EventLogGroup.Type.COUNTER, "The event log itself")
  }
}
