package com.jetbrains.vscode.ai.backend.usagestatistics

import com.jetbrains.fus.reporting.schema.FieldValue
import com.jetbrains.fus.reporting.schema.StringListEventField

/**
 * String-list event field marked for anonymization; shouldBeAnonymized is always true and callers
 * cannot set it.
 */
data class AnonymizedListEventField(
  override val name: String,
  override val description: String?,
) : StringListEventField() {
  val shouldBeAnonymized = true
  override val validationRule: List<String>
    get() = listOf("{regexp#hash}")

  // The list contents are never reported; an empty list is sent instead.
  override fun getValue(value: List<String>): FieldValue? {
    return FieldValue.ofStringList(emptyList())
  }
}
