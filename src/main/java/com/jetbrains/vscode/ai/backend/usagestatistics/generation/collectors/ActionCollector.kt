/*
 * Forwards action-invoked events, keyed by action id, to the feature usage logger under the
 * descriptor's group. Spring creates it lazily as a component, and when no logger is injected,
 * logging does nothing.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.fus.reporting.lion3.FeatureUsageLogger
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.ActionCollectorDescriptor
import org.springframework.context.annotation.Lazy
import org.springframework.stereotype.Component

@Lazy
@Component
class ActionCollector(private val featureUsageLogger: FeatureUsageLogger?) : LspFrontendCounterUsagesCollector() {

  override val group: EventLogGroup get() = ActionCollectorDescriptor.GROUP

  fun log(data: ActionInvokedData) {
    try {
      // With a logger present, a null actionId throws NullPointerException, which the catch passes
      // on to the caller; with no logger, the safe call skips its arguments, so actionId is never
      // read.
      featureUsageLogger?.log(ActionCollectorDescriptor.actionInvokedEvent, data.actionId!!)
    }
    catch (e: RuntimeException) {
      throw e
    }
  }

}
