// Stand-in for the activation library's host-provided services (outside code).
package com.intellij.ml.llm.activation.presentation.platformDep

import com.intellij.ml.llm.activation.presentation.model.WindowId
import kotlinx.coroutines.flow.Flow

interface AiaBrowserLauncher {
  fun open(url: String): Any?
}

interface WindowFocusEventSource {
  fun windowFocusEventFlow(windowId: WindowId?): Flow<Unit>
}

interface AIAssistantActivationErrorLogger {
  fun logLicenseCancelled()
  fun logLicenseNetworkError()
  fun logLicenseUnhandled()
  fun logLicenseTimeout()
  fun logLicenseFailureDenied()
  fun logLicenseFailureErrorResponse()
  fun logLicenseFailureAuthRequired()
  fun logGrazieHttpFailure(httpErrorCode: Int)
  fun logGrazieCancelled()
  fun logGrazieNetworkError()
  fun logGrazieTimeout()
  fun logGrazieUnhandled()
  fun logLicenseAgreementLoadingFailed()
}
