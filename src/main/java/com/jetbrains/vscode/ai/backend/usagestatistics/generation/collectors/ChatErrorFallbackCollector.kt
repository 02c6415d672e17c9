/*
 * Records chat error-fallback telemetry: each log overload sends one fixed event from
 * ChatErrorFallbackCollectorDescriptor. The overload is chosen by the type of data object that
 * calls it through logByCollector.
 */
package com.jetbrains.vscode.ai.backend.usagestatistics.generation.collectors

import com.jetbrains.fus.reporting.lion3.FeatureUsageLogger
import com.jetbrains.fus.reporting.schema.EventLogGroup
import com.jetbrains.vscode.ai.backend.usagestatistics.LspFrontendCounterUsagesCollector
import com.jetbrains.vscode.ai.backend.usagestatistics.generation.descriptors.ChatErrorFallbackCollectorDescriptor
import org.springframework.context.annotation.Lazy
import org.springframework.stereotype.Component

@Lazy
@Component
class ChatErrorFallbackCollector(private val featureUsageLogger: FeatureUsageLogger?) : LspFrontendCounterUsagesCollector() {
  override val group: EventLogGroup
    get() = ChatErrorFallbackCollectorDescriptor.GROUP

  /**
   * The data argument only selects this overload, and none of its fields are sent. With a null
   * logger the call does nothing, and a RuntimeException from the logger reaches the caller
   * unchanged.
   */
  fun log(data: ChatErrorFallbackShownData) {
    try {
      featureUsageLogger?.log(
        ChatErrorFallbackCollectorDescriptor.chatErrorFallbackShownEvent
      )
    }
    catch (e: RuntimeException) {
      throw e
    }
  }
  fun log(data: ChatErrorFallbackResetData) {
    try {
      featureUsageLogger?.log(
        ChatErrorFallbackCollectorDescriptor.chatErrorFallbackResetEvent
      )
    }
    catch (e: RuntimeException) {
      throw e
    }
  }
}
