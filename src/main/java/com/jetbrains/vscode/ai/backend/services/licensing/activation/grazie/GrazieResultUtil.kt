/*
 * Converts a Kotlin Result into the activation layer's GrazieResult. A success value is wrapped as
 * GrazieSuccess. An HTTP exception becomes a GrazieFailure carrying a typed GrazieHttpError. Any
 * other exception is rethrown. A missing-agreement error keeps the list of required agreements,
 * and every other status goes through a per-status constructor lookup, with Unknown as the logged
 * fallback.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.grazie

import ai.grazie.model.cloud.exceptions.ExceptionBody
import ai.grazie.model.cloud.exceptions.HttpExceptionBase
import ai.grazie.model.cloud.exceptions.JsonBodyException
import ai.grazie.model.cloud.toMap

import com.intellij.ml.llm.activation.data.model.SimpleHttpHeaders
import com.intellij.ml.llm.activation.data.model.result.GrazieHttpError
import com.intellij.ml.llm.activation.data.model.result.GrazieResult
import com.intellij.ml.llm.activation.platform.AiaPlatformLogger
import com.intellij.ml.llm.activation.platform.platformAccess
import com.intellij.ml.llm.activation.platform.warn

import java.lang.invoke.MethodHandles

private val LOG: AiaPlatformLogger = platformAccess.getLogger(MethodHandles.lookup().lookupClass().kotlin)

/**
 * Only HttpExceptionBase failures are turned into values, so callers still have to expect a thrown
 * exception for any other failure.
 */
fun <T> Result<T>.toGrazieResult() : GrazieResult<T> = fold(
  {
    GrazieResult.GrazieSuccess(it)
  },
  { exc ->
    when (exc) {
      is HttpExceptionBase -> {
        // The headers are converted once here so that both error branches attach the same
        // SimpleHttpHeaders.
        val headers = SimpleHttpHeaders.fromMap(exc.headers.toMap())
        val e = when (exc) {
          is JsonBodyException.NotAcceptedAgreement -> {
            val requiredAgreements = exc.body.requiredAgreements
            GrazieHttpError.AgreementNotAccepted(exc.message, headers, requiredAgreements.map { it.toAgreement() })
          }
          else -> {
            val httpStatus = exc.status
            // A null result means the status has no dedicated error type; Unknown then keeps the
            // raw status so it is not lost.
            val lookupSimpleConstructor = GrazieHttpError.lookupSimpleConstructor(httpStatus)
            if (lookupSimpleConstructor != null)
              lookupSimpleConstructor.invoke(exc.message, headers)
            else {
              LOG.warn("Failed to lookup a simple constructor for HTTP error code $httpStatus")
              GrazieHttpError.Unknown(httpStatus, exc.message, headers)
            }
          }
        }
        GrazieResult.GrazieFailure(e)
      }
      else -> throw exc
    }
  }
)
  
/**
 * Copies id, version and url one to one into the activation model's Agreement.
 */
private fun ExceptionBody.NotAcceptedAgreement.Agreement.toAgreement(): GrazieHttpError.AgreementNotAccepted.Agreement =
  GrazieHttpError.AgreementNotAccepted.Agreement(id, version, url)
