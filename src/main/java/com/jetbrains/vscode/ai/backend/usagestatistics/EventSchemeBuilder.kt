/*
 * Turns the groups of every counter and application collector held by FusData into one JSON
 * string: the build number, then for each group its id, type and version, and for each event its
 * fields with their validation rules. Counter collectors come first in the array. A missing
 * description is left out rather than written as null.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

/**
 * The scheme of every group the program logs: its events and each field with its validation
 * rules, as one JSON document.
 */
@Component
@Profile("real", "mock")
class EventSchemeBuilder(private val fusData: FusData, private val context: StatisticsServiceContext) {
  fun buildEventScheme(): String = buildJsonObject {
    put("buildNumber", context.buildNumber)
    put("scheme", buildJsonArray {
      (fusData.counterUsagesCollectors + fusData.applicationUsagesCollectors).forEach { collector ->
        val group = collector.group
        add(buildJsonObject {
          put("id", group.id)
          put("type", collector.groupType())
          put("version", group.version)
          group.description?.let { put("description", it) }
          put("schema", buildJsonArray {
            group.events.forEach { event ->
              add(buildJsonObject {
                put("event", event.eventId)
                event.description?.let { put("description", it) }
                put("fields", buildJsonArray {
                  event.fields.forEach { field ->
                    add(buildJsonObject {
                      put("path", field.name)
                      field.description?.let { put("description", it) }
                      // Each rule string becomes a JSON string, so a field with the rule
                      // {enum:a|b} is written as "value":["{enum:a|b}"]. A field with no rules
                      // gets an empty array.
                      put("value", JsonArray(field.validationRule.map(::JsonPrimitive)))
                    })
                  }
                })
              })
            }
          })
        })
      }
    })
  }.toString()
}
