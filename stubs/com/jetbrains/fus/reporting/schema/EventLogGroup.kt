// Stand-in for the usage-statistics scheme library (outside code): groups and the events
// registered in them.
package com.jetbrains.fus.reporting.schema

class EventLogGroup(val id: String, val version: Int, val type: Type, val description: String? = null) {
  enum class Type { COUNTER, STATE }

  private val registered = mutableListOf<BaseEventId>()
  val events: List<BaseEventId> get() = registered

  private fun <E : BaseEventId> add(event: E): E = event.also { registered += it }

  fun registerEvent(eventId: String, description: String? = null) = add(EventId(eventId, this, description))

  fun <T1> registerEvent(eventId: String, f1: EventField<T1>, description: String? = null) =
    add(EventId1<T1>(eventId, this, listOf(f1), description))

  fun <T1, T2> registerEvent(eventId: String, f1: EventField<T1>, f2: EventField<T2>, description: String? = null) =
    add(EventId2<T1, T2>(eventId, this, listOf(f1, f2), description))

  fun <T1, T2, T3> registerEvent(eventId: String, f1: EventField<T1>, f2: EventField<T2>, f3: EventField<T3>, description: String? = null) =
    add(EventId3<T1, T2, T3>(eventId, this, listOf(f1, f2, f3), description))

  fun <T : FieldListDescription> registerEvent(eventId: String, creator: () -> T, description: String? = null) =
    add(VarargEventId(eventId, this, creator, description))
}

open class BaseEventId(val eventId: String, val group: EventLogGroup, val fields: List<EventField<*>>, val description: String?)

class EventId(eventId: String, group: EventLogGroup, description: String?) : BaseEventId(eventId, group, emptyList(), description)

class EventId1<in T>(eventId: String, group: EventLogGroup, fields: List<EventField<*>>, description: String?) :
  BaseEventId(eventId, group, fields, description)

class EventId2<in T1, in T2>(eventId: String, group: EventLogGroup, fields: List<EventField<*>>, description: String?) :
  BaseEventId(eventId, group, fields, description)

class EventId3<in T1, in T2, in T3>(eventId: String, group: EventLogGroup, fields: List<EventField<*>>, description: String?) :
  BaseEventId(eventId, group, fields, description)

class VarargEventId<T : FieldListDescription>(eventId: String, group: EventLogGroup, val creator: () -> T, description: String?) :
  BaseEventId(eventId, group, creator().fields, description)
