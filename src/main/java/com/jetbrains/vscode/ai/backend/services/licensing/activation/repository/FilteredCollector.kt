/*
 * Forwards each non-null JbaStatus downstream and silently drops nulls, keeping order.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.repository

import com.jetbrains.vscode.ai.backend.services.licensing.facades.jba.JbaStatus
import kotlinx.coroutines.flow.FlowCollector

internal class FilteredCollector(private val downstream: FlowCollector<JbaStatus>) : FlowCollector<JbaStatus?> {
    override suspend fun emit(value: JbaStatus?) {
        if (value != null) downstream.emit(value)
    }
}
