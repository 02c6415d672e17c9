/*
 * Defines an integer event field whose value is passed through StatisticsUtils.roundToPowerOfTwo
 * before logging. The schema validates that value as an integer.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics

import com.jetbrains.fus.reporting.schema.FieldValue
import com.jetbrains.fus.reporting.schema.PrimitiveEventField
import org.jetbrains.annotations.NonNls

data class RoundedIntEventField(override val name: String, @NonNls override val description: String? = null) : PrimitiveEventField<Int>() {

    /**
     * Lets callers give only a name, leaving the description null.
     */
    constructor(name: String) : this(name, null)

    override val validationRule: List<String>
        get() = listOf("{regexp#integer}")

    override fun getValue(value: Int): FieldValue? =
        FieldValue.of(StatisticsUtils.roundToPowerOfTwo(value))
}
