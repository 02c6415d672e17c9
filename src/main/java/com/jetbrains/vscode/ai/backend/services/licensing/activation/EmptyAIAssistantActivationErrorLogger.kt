/*
 * Implements the activation error logger with methods that do nothing, so reported license, Grazie
 * and agreement-loading failures are discarded, including the HTTP code passed to
 * logGrazieHttpFailure. It has no @Profile, so it is registered under any profile.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation

import com.intellij.ml.llm.activation.presentation.platformDep.AIAssistantActivationErrorLogger
import org.springframework.stereotype.Component

@Component
internal class EmptyAIAssistantActivationErrorLogger: AIAssistantActivationErrorLogger {
  override fun logLicenseCancelled() {
  }

  override fun logLicenseNetworkError() {
  }

  override fun logLicenseUnhandled() {
  }

  override fun logLicenseTimeout() {
  }

  override fun logLicenseFailureDenied() {
  }

  override fun logLicenseFailureErrorResponse() {
  }

  override fun logLicenseFailureAuthRequired() {
  }

  override fun logGrazieHttpFailure(httpErrorCode: Int) {
  }

  override fun logGrazieCancelled() {
  }

  override fun logGrazieNetworkError() {
  }

  override fun logGrazieTimeout() {
  }

  override fun logGrazieUnhandled() {
  }

  override fun logLicenseAgreementLoadingFailed() {
  }

}
