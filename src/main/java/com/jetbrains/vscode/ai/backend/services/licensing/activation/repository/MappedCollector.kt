/*
 * Maps each JbaStatus one for one, in order. Authenticated statuses go through the repository's
 * toJbaAuthStatus, and every other status becomes JbaUnauthenticated.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.repository

import com.intellij.ml.llm.activation.data.model.JbaAuthStatus
import com.jetbrains.vscode.ai.backend.services.licensing.facades.jba.JbaAuthenticated
import com.jetbrains.vscode.ai.backend.services.licensing.facades.jba.JbaStatus
import kotlinx.coroutines.flow.FlowCollector

internal class MappedCollector(
    private val downstream: FlowCollector<JbaAuthStatus>,
    private val impl: JbaUserRepositoryImpl
) : FlowCollector<JbaStatus> {
    override suspend fun emit(value: JbaStatus) {
        val mapped = if (value is JbaAuthenticated) {
            impl.toJbaAuthStatus(value)
        } else JbaAuthStatus.JbaUnauthenticated
        downstream.emit(mapped)
    }
}
