/*
 * Exposes HTTP call events as a Flow. The companion delegates its AiaServiceSupport members to an
 * object that platformAccess creates for this interface.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient

import com.intellij.ml.llm.activation.platform.AiaServiceSupport
import com.intellij.ml.llm.activation.platform.platformAccess

import kotlinx.coroutines.flow.Flow

interface AiaHttpClientCallLogging {

  val callEvents: Flow<AiaHttpClientCallEvent>

  companion object :
    AiaServiceSupport<AiaHttpClientCallLogging> by platformAccess.createServiceSupport(AiaHttpClientCallLogging::class)
}
