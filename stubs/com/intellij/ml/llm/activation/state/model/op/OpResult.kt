// Stand-in for the activation library's operation results (outside code).
package com.intellij.ml.llm.activation.state.model.op

import kotlinx.coroutines.Deferred

sealed interface OpResult {
  sealed interface OpCompleted : OpResult {
    object OpSucceeded : OpCompleted
    object OpFailed : OpCompleted
  }
}

/** An operation that was started; its result can be awaited. */
class PendingOp(private val result: Deferred<OpResult>) {
  suspend fun awaitOpResult(): OpResult = result.await()
}
