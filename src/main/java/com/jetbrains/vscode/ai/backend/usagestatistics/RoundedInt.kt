package com.jetbrains.vscode.ai.backend.usagestatistics

import com.jetbrains.fus.reporting.schema.EventFields

/** An integer field written rounded to a power of two. */
fun EventFields.RoundedInt(name: String, description: String? = null) = RoundedIntEventField(name, description)
