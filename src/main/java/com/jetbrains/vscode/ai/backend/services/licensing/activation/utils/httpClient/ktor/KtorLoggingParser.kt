/*
 * Turns the text of a Ktor client log message into an HttpRequestEvent or HttpResponseEvent.
 * tryRead walks the lines in a fixed order: REQUEST, RESPONSE, METHOD and FROM lines in any mix,
 * then an optional COMMON HEADERS block, an optional CONTENT HEADERS block, and finally a BODY
 * section. Each parse helper stores what it finds in the instance's fields, and buildEvent turns
 * those fields into the result. The fields and the headers map are never cleared, so values carry
 * over if the same instance reads a second message.
 */
package com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient.ktor

import com.intellij.ml.llm.activation.platform.debug
import com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient.AiaHttpClientCallBody
import com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient.AiaHttpClientCallEvent
import com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient.AiaHttpClientCallEvent.HttpRequestEvent
import com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient.AiaHttpClientCallEvent.HttpResponseEvent
import com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient.AiaHttpClientCallMethod
import com.jetbrains.vscode.ai.backend.services.licensing.activation.utils.httpClient.AiaHttpClientCallMethod.UNKNOWN
import io.ktor.http.HttpMethod
import java.util.Scanner

class KtorLoggingParser {
  private var requestUrl: String? = null
  private var responseStatus: String? = null
  private var method: AiaHttpClientCallMethod? = null
  private var fromUrl: String? = null
  private var bodyContentType: String? = null
  /**
   * Keeps every "-> key: value" line from both header blocks; a repeated key keeps its last value.
   * The map is copied into each event.
   */
  val headers: MutableMap<String, String> = mutableMapOf()
  var body: String? = null

  private fun parseRequestLine(line: String): Boolean {
    val rest = line.substringAfterPrefix(REQUEST_PREFIX) ?: return false
    requestUrl = rest.trim()
    return true
  }

  private fun parseResponseLine(line: String): Boolean {
    val rest = line.substringAfterPrefix(RESPONSE_PREFIX) ?: return false
    responseStatus = rest.trim()
    return true
  }

  private fun parseMethodLine(line: String): Boolean {
    val rawMethodString = line.substringAfterPrefix(METHOD_PREFIX) ?: return false
    val methodString = rawMethodString.trim().let {
      stripMethodPlaceholder(it)
    }
    method = AiaHttpClientCallMethod.fromString(methodString)
    return true
  }

  // Extracts the method name when the line is formatted the same way as HttpMethod("***").toString()
  private fun stripMethodPlaceholder(line: String): String {
    val p = line.commonPrefixWith(methodPlaceholderToString)
    val s = line.commonSuffixWith(methodPlaceholderToString)
    // The input is accepted only if the shared prefix and suffix rebuild the whole template around
    // the placeholder. For a template A***B, the line AGETB gives p = A and s = B, so GET is
    // returned; any other line is returned as it was.
    return if (p + METHOD_PLACEHOLDER + s == methodPlaceholderToString) {
      line.substring(p.length, line.length - s.length)
    } else line
  }

  private fun parseFromLine(line: String): Boolean {
    val rest = line.substringAfterPrefix(FROM_PREFIX) ?: return false
    fromUrl = rest.trim()
    return true
  }

  private fun parseBodyContentTypeLine(line: String): Boolean {
    val rest = line.substringAfterPrefix(BODY_CONTENT_TYPE_PREFIX) ?: return false
    // A logged content type of "null" is stored as null, which makes buildBody drop the body.
    bodyContentType = rest.trim().let { if (it != "null") it else null }
    return true
  }

  private fun parseHeaderLine(line: String): Boolean {
    val rest = line.substringAfterPrefix(HEADER_PREFIX)?.trim() ?: return false
    // The limit of 2 keeps any later ": " inside the value; a line without the separator ends the
    // header block.
    val (key, value) = rest.split(": ", limit = 2).let {
      if (it.size == 2) it else return false
    }
    headers[key] = value
    return true
  }


  private fun readBody(scanner: Scanner): Boolean {
    // A horizon of 0 lets the search run to the end of the input. Group 1 is the text between the
    // START and END markers.
    if (scanner.findWithinHorizon(bodyPattern.toPattern(), 0) != null) {
      body = scanner.match().group(1)
      return true
    }
    return false
  }

  fun tryRead(message: String): AiaHttpClientCallEvent? {
    Scanner(message).use { scanner ->
      return tryRead(scanner).also {
        if (it == null) {
          debug(LOG, "Unable to parse log message: $message")
        }
      }
    }
  }

  fun tryRead(scanner: Scanner): AiaHttpClientCallEvent? {
    var line: String
    do {
      line = scanner.readLineOrNull() ?: run {
        debug(LOG, "Unexpected end of input")
        return buildEvent()
      }
    } while (parseRequestLine(line) || parseResponseLine(line) || parseMethodLine(line) || parseFromLine(line))
    // A header loop also stops on the first line that is not a header, and that line is checked by
    // the next section test.
    if (line == COMMON_HEADERS) {
      while (true) {
        line = scanner.readLineOrNull() ?: return buildEvent()
        if (!parseHeaderLine(line)) break
      }
    }
    if (line == CONTENT_HEADERS) {
      while (true) {
        line = scanner.readLineOrNull() ?: return buildEvent()
        if (!parseHeaderLine(line)) break
      }
    }
    // When the content-type line fails to parse, readBody is skipped because of short-circuiting,
    // and only the debug message is logged.
    if (line.startsWith("BODY ")) {
      if (!(parseBodyContentTypeLine(line) && readBody(scanner))) {
        debug(LOG, "Unable to extract body starting: $line")
      }
    }
    return buildEvent()
  }

  /**
   * A request URL takes priority. A response event needs both the status and the FROM URL,
   * otherwise the result is null.
   */
  private fun buildEvent() = buildRequestEvent() ?: buildResponseEvent()
  private fun buildRequestEvent() = requestUrl?.let {
    HttpRequestEvent(it, method ?: UNKNOWN, headers.toMap(), buildBody())
  }

  private fun buildResponseEvent() = responseStatus?.let { s ->
    fromUrl?.let { f ->
      HttpResponseEvent(f, method ?: UNKNOWN, s, headers.toMap(), buildBody())
    }
  }

  private fun buildBody() = bodyContentType?.let {
    AiaHttpClientCallBody(it, body.let { body ->
      val stub = when {
        requestUrl != null -> "[request body omitted]"
        responseStatus != null -> "[response body omitted]"
        else -> null
      }
      // A body that equals the omitted placeholder is reported as null. The request placeholder is
      // checked first when both the URL and the status are set.
      if (body == stub) null else body
    })
  }

  companion object {
    private const val REQUEST_PREFIX = "REQUEST: "
    private const val RESPONSE_PREFIX = "RESPONSE: "
    private const val METHOD_PREFIX = "METHOD: "
    private const val FROM_PREFIX = "FROM: "
    private const val COMMON_HEADERS = "COMMON HEADERS"
    private const val CONTENT_HEADERS = "CONTENT HEADERS"
    private const val HEADER_PREFIX = "-> "
    private const val BODY = "BODY"
    private const val BODY_CONTENT_TYPE_PREFIX = "$BODY Content-Type: "

    /**
     * DOT_MATCHES_ALL lets the body span several lines. Because the group is greedy, it runs to
     * the last "BODY END" in the input.
     */
    private val bodyPattern = Regex("${BODY} START\n(.*)\n${BODY} END", RegexOption.DOT_MATCHES_ALL)

    private const val METHOD_PLACEHOLDER = "***"
    private val methodPlaceholderToString = HttpMethod(METHOD_PLACEHOLDER).toString()
  }
}
