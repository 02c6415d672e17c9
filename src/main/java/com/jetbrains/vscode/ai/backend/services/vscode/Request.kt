package com.jetbrains.vscode.ai.backend.services.vscode

/**
 * Represents the data of a request sent to a server.
 */
data class Request(
  val port: Int,
  val method: String,
  val url: String,
  val body: String,
)
