/*
 * Input for ChatHandler.fixPatch, carrying the texts and model a patch fix needs.
 */
package com.jetbrains.vscode.ai.backend.services.chat

data class FixPatchParams(
  val userRequest: String,
  val fileContent: String,
  val before: String,
  val after: String,
  val modelId: String,
)
