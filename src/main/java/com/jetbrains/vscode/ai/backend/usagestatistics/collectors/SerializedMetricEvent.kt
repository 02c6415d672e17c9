/*
 * Serializable form of a metric event whose data is held as one string.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.collectors

import kotlinx.serialization.Serializable

@Serializable
internal data class SerializedMetricEvent(val eventId: String, val serializedData: String)
