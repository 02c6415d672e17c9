// Stand-in for the usage-statistics event log model (outside code): one line of the event log.
package com.jetbrains.fus.reporting.model.lion3

class LogEvent(
  val recorderVersion: String,
  val session: String,
  val build: String,
  val bucket: String,
  val time: Long,
  val group: LogEventGroup,
  val event: LogEventAction,
)

class LogEventGroup(val id: String, val version: Int)

class LogEventAction(val id: String, val state: Boolean, val count: Int, val data: Map<String, Any>)
