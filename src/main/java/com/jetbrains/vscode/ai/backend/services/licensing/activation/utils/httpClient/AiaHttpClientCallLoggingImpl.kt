/*
 * Routes HTTP client call events from a sink into a shared flow that observers collect through
 * callEvents. The sink reports logging as enabled only while some collector is subscribed, so
 * callers can skip building events when nobody listens.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import org.springframework.context.annotation.Profile
import org.springframework.stereotype.Component

@Profile("real")
@Component
internal class AiaHttpClientCallLoggingImpl : AiaHttpClientCallLogging {

    @Profile("real")
    @Component
    internal class LogSinkImpl(cs: CoroutineScope) : AiaHttpClientCallLogSink {

        /**
         * There is no replay, so late collectors see only new events, and a collector more than 10
         * events behind loses the oldest ones.
         */
        val logEventFlow = MutableSharedFlow<AiaHttpClientCallEvent>(
            extraBufferCapacity = 10,
            onBufferOverflow = BufferOverflow.DROP_OLDEST,
        )

        private val isAnySubscribedState = logEventFlow.subscriptionCount
            .map { count -> count > 0 }
            .stateIn(cs, SharingStarted.Eagerly, initialValue = false)

        override fun isLogEnabled(): Boolean = isAnySubscribedState.value

        override fun log(event: AiaHttpClientCallEvent) {
            // With DROP_OLDEST, tryEmit never fails, so this check holds.
            check(logEventFlow.tryEmit(event))
        }
    }

    /**
     * The cast throws if the shared instance is another sink type.
     */
    private val logSinkImpl = AiaHttpClientCallLogSink.instance as LogSinkImpl

    override val callEvents: Flow<AiaHttpClientCallEvent> = logSinkImpl.logEventFlow.asSharedFlow()
}
