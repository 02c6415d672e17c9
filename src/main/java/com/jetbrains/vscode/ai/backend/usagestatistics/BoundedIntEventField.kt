/*
 * An integer usage-statistics field whose rule accepts any integer; with min 0 and max 10, 15 is
 * logged as 10 and -3 as 0.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics

import com.jetbrains.fus.reporting.schema.FieldValue
import com.jetbrains.fus.reporting.schema.PrimitiveEventField

/**
 * An integer field whose values are clamped to [min]..[max].
 */
data class BoundedIntEventField(override val name: String, val min: Int, val max: Int, override val description: String? = null) :
  PrimitiveEventField<Int>() {
  override val validationRule: List<String>
    get() = listOf("{regexp#integer}")

  /**
   * coerceIn throws IllegalArgumentException when min is greater than max.
   */
  override fun getValue(value: Int): FieldValue = FieldValue.of(value.coerceIn(min, max))
}
