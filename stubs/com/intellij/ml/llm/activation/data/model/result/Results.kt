// Stand-in for the activation library's result types (outside code).
package com.intellij.ml.llm.activation.data.model.result

import com.intellij.ml.llm.activation.data.model.GrazieAuthData
import com.intellij.ml.llm.activation.data.model.SimpleHttpHeaders

sealed class GrazieResult<out T> {
  data class GrazieSuccess<T>(val value: T) : GrazieResult<T>()
  data class GrazieFailure(val error: GrazieHttpError) : GrazieResult<Nothing>()
}

sealed class GrazieHttpError(val status: Int, val message: String?, val headers: SimpleHttpHeaders) {
  class AgreementNotAccepted(message: String?, headers: SimpleHttpHeaders, val agreements: List<Agreement>) :
    GrazieHttpError(451, message, headers) {
    data class Agreement(val id: String, val version: String, val url: String)
  }

  class Unauthorized(message: String?, headers: SimpleHttpHeaders) : GrazieHttpError(401, message, headers)
  class ServiceUnavailable(message: String?, headers: SimpleHttpHeaders) : GrazieHttpError(503, message, headers)
  class Unknown(status: Int, message: String?, headers: SimpleHttpHeaders) : GrazieHttpError(status, message, headers)

  companion object {
    fun lookupSimpleConstructor(status: Int): ((String?, SimpleHttpHeaders) -> GrazieHttpError)? = when (status) {
      401 -> ::Unauthorized
      503 -> ::ServiceUnavailable
      else -> null
    }
  }
}

sealed class AieAuthResult {
  data class AieAuthSuccess(val authData: GrazieAuthData) : AieAuthResult()
}

sealed class AieAuthFailure : AieAuthResult() {
  object AieServiceUnavailable : AieAuthFailure()
}

/** What the licence service answered for the licences of a user. */
sealed class AipLicenseFetchResult {
  data class Refused(val reason: String) : AipLicenseFetchResult()
}
