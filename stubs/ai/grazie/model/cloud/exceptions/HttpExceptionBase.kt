// Stand-in for the Grazie HTTP error (outside code).
package ai.grazie.model.cloud.exceptions

open class HttpExceptionBase(val status: Int, message: String, val headers: Map<String, List<String>> = emptyMap()) :
  Exception(message)

sealed class ExceptionBody {
  class NotAcceptedAgreement(val requiredAgreements: List<Agreement>) : ExceptionBody() {
    data class Agreement(val id: String, val version: String, val url: String)
  }
}

sealed class JsonBodyException(status: Int, message: String) : HttpExceptionBase(status, message) {
  class NotAcceptedAgreement(val body: ExceptionBody.NotAcceptedAgreement) : JsonBodyException(451, "Agreement not accepted")
}
