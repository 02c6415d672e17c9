package com.jetbrains.vscode.ai.backend.configuration

import com.intellij.ml.llm.activation.platform.AiaPlatformLogger
import com.intellij.ml.llm.activation.platform.getPlatformAccess
import java.lang.invoke.MethodHandles

/**
 * This needs initPlatformAccess to have run before LOG is first read.
 */
internal val LOG: AiaPlatformLogger = getPlatformAccess().getLogger(MethodHandles.lookup().lookupClass().kotlin)
