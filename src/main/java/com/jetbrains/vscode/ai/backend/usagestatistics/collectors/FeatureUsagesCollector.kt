/*
 * Common base for usage collectors: each supplies an event log group and a group type, and
 * validity is judged by the group id.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.collectors

import com.jetbrains.fus.reporting.schema.EventLogGroup

public abstract class FeatureUsagesCollector {
  public abstract val group: EventLogGroup

  public open val isValid: Boolean
    get() {
      // Whole-id match: dot-separated letter runs such as "a.b" pass, as does an empty id; digits
      // fail.
      val pattern = Regex(this@FeatureUsagesCollector.GROUP_ID_PATTERN)
      return pattern.matches(group.id)
    }

  public abstract fun groupType(): String

  private val GROUP_ID_PATTERN: String = "([a-zA-Z]*\\.)*[a-zA-Z]*"
}
