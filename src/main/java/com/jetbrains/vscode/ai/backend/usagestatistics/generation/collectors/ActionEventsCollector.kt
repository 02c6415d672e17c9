/*
 * Logs five action-outcome events through the feature usage logger, with one overload per payload
 * type, each mapped to its own descriptor event under the descriptor's group. Payload fields are
 * passed as event arguments, and with no logger injected every overload does nothing. Any
 * RuntimeException from the logger or a null check reaches the caller unchanged.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.fus.reporting.lion3.FeatureUsageLogger
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.ActionEventsCollectorDescriptor
import org.springframework.context.annotation.Lazy
import org.springframework.stereotype.Component

@Lazy
@Component
class ActionEventsCollector(private val featureUsageLogger: FeatureUsageLogger?) : LspFrontendCounterUsagesCollector() {

  override val group: EventLogGroup get() = ActionEventsCollectorDescriptor.GROUP

  fun log(data: GenerateCommitMessageFinishedData) {
    try {
      // A null result throws NullPointerException only when a logger exists, since safe-call
      // arguments are not evaluated otherwise.
      featureUsageLogger?.log(ActionEventsCollectorDescriptor.generateCommitMessageFinishedEvent, 
          data.result!!)
    }
    catch (e: RuntimeException) {
      throw e
    }
  }

  /**
   * No field of the payload is read; only the bare event is recorded.
   */
  fun log(data: ExplainThisFinishedData) {
    try {
      featureUsageLogger?.log(ActionEventsCollectorDescriptor.explainThisFinishedEvent)
    }
    catch (e: RuntimeException) {
      throw e
    }
  }

  /**
   * As with explain-this, the payload only selects the overload and contributes no event data.
   */
  fun log(data: CompletionFinishedData) {
    try {
      featureUsageLogger?.log(ActionEventsCollectorDescriptor.completionFinishedEvent)
    }
    catch (e: RuntimeException) {
      throw e
    }
  }

  fun log(data: CodeGenerationFinishedData) {
    try {
      // Either field being null throws NullPointerException before logging.
      featureUsageLogger?.log(ActionEventsCollectorDescriptor.codeGenerationFinishedEvent, 
          data.source!!, 
          data.action!!)
    }
    catch (e: RuntimeException) {
      throw e
    }
  }

  fun log(data: SwitchLicenseData) {
    try {
      featureUsageLogger?.log(ActionEventsCollectorDescriptor.switchLicenseEvent, 
          data.origin!!)
    }
    catch (e: RuntimeException) {
      throw e
    }
  }

}
