package com.jetbrains.vscode.ai.backend.services.licensing

import com.intellij.ml.llm.activation.platform.AiaPlatformLogger
import com.intellij.ml.llm.activation.platform.platformAccess
import java.lang.invoke.MethodHandles
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

/**
 * lookupClass() resolves to this file's facade class, naming the logger after it.
 */
private val LOG: AiaPlatformLogger = platformAccess.getLogger(MethodHandles.lookup().lookupClass().kotlin)
private val JSON = Json(builderAction = ::configureJson)

private fun configureJson(builder: JsonBuilder) {
  // Extra fields in incoming JSON are skipped instead of failing decoding.
  builder.ignoreUnknownKeys = true
}
