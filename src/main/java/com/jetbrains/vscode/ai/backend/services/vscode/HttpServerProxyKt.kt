@file:JvmName("HttpServerProxyKt")

package com.jetbrains.vscode.ai.backend.services.vscode

import com.intellij.ml.llm.activation.platform.AiaPlatformLogger
import com.intellij.ml.llm.activation.platform.platformAccess
import java.lang.invoke.MethodHandles

/**
 * Named after this file's facade class and used across the package.
 */
internal val LOG: AiaPlatformLogger = platformAccess.getLogger(MethodHandles.lookup().lookupClass().kotlin)
