// Stand-in for the Grazie HTTP error (outside code).
package ai.grazie.model.cloud.exceptions

open class HttpExceptionBase(val status: Int, message: String, val headers: Map<String, List<String>> = emptyMap()) :
  Exception(message)
