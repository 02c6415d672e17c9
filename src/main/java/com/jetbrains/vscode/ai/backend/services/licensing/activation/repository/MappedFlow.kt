/*
 * Exposes a JbaStatus flow as JbaAuthStatus. Collecting it collects upstream through a
 * MappedCollector bound to the given repository, so mapping happens per emission and per
 * collector.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.repository

import com.intellij.ml.llm.activation.data.model.JbaAuthStatus
import com.jetbrains.vscode.ai.backend.services.licensing.facades.jba.JbaStatus
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class MappedFlow(
    private val upstream: Flow<JbaStatus>,
    private val impl: JbaUserRepositoryImpl
) : Flow<JbaAuthStatus> {
    override suspend fun collect(collector: FlowCollector<JbaAuthStatus>) {
        upstream.collect(MappedCollector(collector, impl))
    }
}
