/*
 * Builds a Jackson JSON tree from a LogEvent field by field. The tree has top-level metadata, a
 * nested group object and a nested event object. toString renders that tree as text.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.jetbrains.fus.reporting.model.lion3.LogEvent

object LogEventSerializer {
  fun toJson(event: LogEvent): ObjectNode {
    // A new ObjectMapper is created on every call.
    val mapper = ObjectMapper()
    val json = mapper.createObjectNode()

    json.put("recorder_version", event.recorderVersion)
    json.put("session", event.session)
    json.put("build", event.build)
    json.put("bucket", event.bucket)
    json.put("time", event.time)

    val group = mapper.createObjectNode().apply {
      put("id", event.group.id)
      put("version", event.group.version)
    }

    val nestedEvent = mapper.createObjectNode()

    // A state event writes "state" (true) and no "count"; any other event writes "count" and no
    // "state", so exactly one of the two keys appears.
    if (event.event.state) nestedEvent.put("state", event.event.state)
    else nestedEvent.put("count", event.event.count)

    // data is converted to a JSON tree by the mapper, not copied key by key.
    nestedEvent.set<ObjectNode>("data", mapper.valueToTree(event.event.data))
    nestedEvent.put("id", event.event.id)

    json.set<ObjectNode>("group", group)
    json.set<ObjectNode>("event", nestedEvent)
    return json
  }

  fun toString(event: LogEvent): String = toJson(event).toString()
}
