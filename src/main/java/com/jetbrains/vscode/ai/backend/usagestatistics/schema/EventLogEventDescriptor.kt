/*
 * Holds one usage-statistics event as nested immutable records. The outer record carries session,
 * build and time metadata and nests a group descriptor and an action descriptor. Every field
 * defaults to null, so any subset may be given.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.schema

data class EventLogEventDescriptor(
  @JvmField val recorder_version: String? = null,
  @JvmField val session: String? = null,
  @JvmField val build: String? = null,
  @JvmField val bucket: String? = null,
  @JvmField val time: Long? = null,
  @JvmField val group: EventLogEventGroupDescriptor? = null,
  @JvmField val event: EventLogEventActionDescriptor? = null,
) {
  data class EventLogEventGroupDescriptor(
    @JvmField val id: String? = null,
    @JvmField val version: Int? = null,
  )

  data class EventLogEventActionDescriptor(
    @JvmField val id: String? = null,
    @JvmField val state: Boolean? = null,
    @JvmField val count: Int? = null,
    @JvmField val data: Map<String, Any>? = null,
  )
}
