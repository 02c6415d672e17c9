package com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient

import com.intellij.ml.llm.activation.platform.AiaServiceSupport
import com.intellij.ml.llm.activation.platform.platformAccess

/**
 * A sink for HTTP call logging events.
 */
interface AiaHttpClientCallLogSink {

  /**
   * Whether the sink should be used to write events.
   */
  fun isLogEnabled(): Boolean

  /**
   * Log an event.
   */
  fun log(event: AiaHttpClientCallEvent)

  /**
   * The companion delegates to platform service support, so callers obtain the sink through
   * platformAccess rather than constructing it.
   */
  companion object :
    AiaServiceSupport<AiaHttpClientCallLogSink> by platformAccess.createServiceSupport(AiaHttpClientCallLogSink::class)
}
