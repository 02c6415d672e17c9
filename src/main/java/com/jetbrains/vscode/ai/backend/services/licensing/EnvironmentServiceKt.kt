@file:JvmName("EnvironmentServiceKt")

package com.jetbrains.vscode.ai.backend.services.licensing

import com.intellij.ml.llm.activation.platform.AiaPlatformLogger
import com.intellij.ml.llm.activation.platform.platformAccess
import java.lang.invoke.MethodHandles
import kotlinx.serialization.json.Json

/**
 * Unknown keys in decoded JSON are ignored rather than raising an error.
 */
private val JSON = Json { ignoreUnknownKeys = true }
private val LOG: AiaPlatformLogger = platformAccess.getLogger(MethodHandles.lookup().lookupClass().kotlin)
