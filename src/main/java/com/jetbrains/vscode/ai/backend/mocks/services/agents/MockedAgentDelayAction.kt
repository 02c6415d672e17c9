/*
 * Suspends the calling coroutine for the millisecond delay that a mocked delay event carries.
 */
package com.jetbrains.vscode.ai.backend.mocks.services.agents

import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.delay

internal class MockedAgentDelayAction(
  private val event: MockedAgentEvent,
) {
  suspend operator fun invoke() {
    // Any other event type fails this cast.
    val event = event as MockedAgentDelayCall
    delay(event.delayMs.toDuration(DurationUnit.MILLISECONDS))
  }
}
