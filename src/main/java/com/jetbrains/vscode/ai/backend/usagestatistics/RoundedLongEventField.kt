/*
 * Long counterpart of the rounded integer field. Values pass through
 * StatisticsUtils.roundToPowerOfTwo before logging, and the schema validates them as integers.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics

import com.jetbrains.fus.reporting.schema.FieldValue
import com.jetbrains.fus.reporting.schema.PrimitiveEventField
import org.jetbrains.annotations.NonNls

data class RoundedLongEventField @JvmOverloads constructor(@NonNls override val name: String, @NonNls override val description: String? = null) : PrimitiveEventField<Long>() {

    override val validationRule: List<String>
        get() = listOf("{regexp#integer}")

    override fun getValue(value: Long): FieldValue? =
        FieldValue.of(StatisticsUtils.roundToPowerOfTwo(value))
}
