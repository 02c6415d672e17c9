/*
 * Turns a nullable JbaStatus flow into a non-null one. Every collection collects upstream anew
 * through a FilteredCollector.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.repository

import com.jetbrains.vscode.ai.backend.services.licensing.facades.jba.JbaStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FilteredFlow(private val upstream: Flow<JbaStatus?>) : Flow<JbaStatus> {
    override suspend fun collect(collector: FlowCollector<JbaStatus>) {
        upstream.collect(FilteredCollector(collector))
    }
}
