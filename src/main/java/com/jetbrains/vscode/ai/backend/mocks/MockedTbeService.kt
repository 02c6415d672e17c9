/*
 * Implements TbeService for the "mock" and "test" profiles so that authentication always reports
 * TbeAuthState.NotFound.
 */
package com.jetbrains.vscode.ai.backend.mocks

import com.jetbrains.vscode.ai.backend.services.licensing.facades.tbe.TbeAuthState
import com.jetbrains.vscode.ai.backend.services.licensing.facades.tbe.TbeService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Component
@Profile("mock", "test")
class MockedTbeService : TbeService {
    /**
     * Each read of authState builds a new flow holding a new NotFound, so callers holding earlier
     * flows see no shared state.
     */
    override val authState: StateFlow<TbeAuthState>
        get() = MutableStateFlow(TbeAuthState.NotFound())

    /**
     * Both flags are ignored.
     */
    override suspend fun authorize(requiredNew: Boolean, manualFallback: Boolean): TbeAuthState {
        return TbeAuthState.NotFound()
    }
}
