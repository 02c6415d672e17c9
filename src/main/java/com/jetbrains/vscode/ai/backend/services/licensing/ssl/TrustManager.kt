package com.jetbrains.vscode.ai.backend.services.licensing.ssl

import com.intellij.ml.llm.activation.platform.platformAccess
import java.lang.invoke.MethodHandles

/**
 * Named after the class that holds this file's top-level declarations.
 */
private val LOG = platformAccess.getLogger(MethodHandles.lookup().lookupClass().kotlin)
