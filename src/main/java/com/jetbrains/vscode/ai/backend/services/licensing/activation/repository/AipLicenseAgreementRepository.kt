package com.jetbrains.vscode.ai.backend.services.licensing.activation.repository

import com.intellij.ml.llm.activation.platform.AiaPlatformLogger
import com.intellij.ml.llm.activation.platform.platformAccess

import java.lang.invoke.MethodHandles

/**
 * The logger is tagged with this file's facade class, which is found at load time.
 */
private val LOG: AiaPlatformLogger = platformAccess.getLogger(MethodHandles.lookup().lookupClass().kotlin)
