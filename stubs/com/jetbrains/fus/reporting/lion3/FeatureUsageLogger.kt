// Stand-in for the usage-statistics logger (outside code): turns an event's values into field
// values and a log event, which it hands to [write].
package com.jetbrains.fus.reporting.lion3

import com.jetbrains.fus.reporting.model.lion3.LogEvent
import com.jetbrains.fus.reporting.model.lion3.LogEventAction
import com.jetbrains.fus.reporting.model.lion3.LogEventGroup
import com.jetbrains.fus.reporting.schema.BaseEventId
import com.jetbrains.fus.reporting.schema.EventField
import com.jetbrains.fus.reporting.schema.EventId
import com.jetbrains.fus.reporting.schema.EventId1
import com.jetbrains.fus.reporting.schema.EventId2
import com.jetbrains.fus.reporting.schema.EventId3
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.fus.reporting.schema.FieldListDescription
import com.jetbrains.fus.reporting.schema.VarargEventId
import java.util.UUID

open class FeatureUsageLogger(
  private val recorderVersion: String,
  private val build: String,
  private val bucket: String,
  private val session: String = UUID.randomUUID().toString(),
) {
  fun log(event: EventId) = record(event, emptyList())
  fun <T> log(event: EventId1<T>, value: T) = record(event, listOf(value))
  fun <T1, T2> log(event: EventId2<T1, T2>, value1: T1, value2: T2) = record(event, listOf(value1, value2))
  fun <T1, T2, T3> log(event: EventId3<T1, T2, T3>, value1: T1, value2: T2, value3: T3) = record(event, listOf(value1, value2, value3))

  fun <T : FieldListDescription> logVararg(event: VarargEventId<T>, fill: T.() -> Unit) {
    val values = event.creator().apply(fill)
    record(event, values.fields.map { values.valueOf(it) })
  }

  private fun record(event: BaseEventId, values: List<Any?>) {
    val data = event.fields.zip(values).mapNotNull { (field, value) ->
      @Suppress("UNCHECKED_CAST")
      value?.let { (field as EventField<Any?>).getValue(it) }?.let { field.name to it.value }
    }.toMap()
    write(event, createEvent(event.group, event.eventId, data, state = event.group.type == EventLogGroup.Type.STATE))
  }

  fun createEvent(group: EventLogGroup, eventId: String, data: Map<String, Any>, state: Boolean) = LogEvent(
    recorderVersion, session, build, bucket, System.currentTimeMillis(),
    LogEventGroup(group.id, group.version), LogEventAction(eventId, state, 1, data),
  )

  /** Where the log events go; [event] is the registered event they belong to. */
  protected open fun write(event: BaseEventId, logEvent: LogEvent) {}
}
