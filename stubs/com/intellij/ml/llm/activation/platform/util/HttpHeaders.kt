// Stand-in for the activation library's HTTP helpers (outside code).
package com.intellij.ml.llm.activation.platform.util

private val SENSITIVE_HEADERS = setOf("authorization", "proxy-authorization", "cookie", "set-cookie", "grazie-authenticate-jwt")

/** True for headers whose values carry credentials and must not be logged. */
fun isSensitiveHttpHeader(name: String): Boolean = name.lowercase() in SENSITIVE_HEADERS
