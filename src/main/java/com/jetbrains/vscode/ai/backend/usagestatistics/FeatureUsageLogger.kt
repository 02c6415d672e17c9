package com.jetbrains.vscode.ai.backend.usagestatistics

import com.jetbrains.fus.reporting.model.lion3.LogEvent
import com.jetbrains.fus.reporting.schema.BaseEventId
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.vscode.ai.backend.usagestatistics.reporting.MachineIdManager
import com.jetbrains.vscode.ai.backend.usagestatistics.validation.VSCodeAISensitiveDataValidator
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component
import com.jetbrains.fus.reporting.lion3.FeatureUsageLogger as UsageLogger

/**
 * The program's usage logger: the collectors' events, and the raw and baseline events of the
 * scheduler, validated and written to the event log.
 */
@Component
@Profile("real", "mock")
class FeatureUsageLogger(
  private val writer: StatisticsEventLogWriter,
  context: StatisticsServiceContext,
  private val validator: VSCodeAISensitiveDataValidator,
) : UsageLogger(RECORDER_VERSION, context.buildNumber, bucket()) {

  override fun write(event: BaseEventId, logEvent: LogEvent) = writeValidated(event.group, event.eventId, logEvent.event.data)

  /** Marks [group] as in use in this log. */
  fun logBaseline(group: EventLogGroup) = writeValidated(group, BASELINE_EVENT, emptyMap())

  fun logRawEvent(group: EventLogGroup, eventId: String, data: Map<String, Any?>) = writeValidated(group, eventId, data)

  private fun writeValidated(group: EventLogGroup, eventId: String, data: Map<String, Any?>) {
    val event = group.events.firstOrNull { it.eventId == eventId }
    writer.log(createEvent(group, eventId, validator.validate(event, data), state = group.type == EventLogGroup.Type.STATE))
  }

  private companion object {
    const val RECORDER_VERSION = "1"
    const val BASELINE_EVENT = "baseline"

    /** One of 256 buckets, fixed for this machine. */
    fun bucket(): String = (MachineIdManager.getAnonymizedMachineId("FUS", "bucket")?.take(2)?.toInt(16) ?: 0).toString()
  }
}
