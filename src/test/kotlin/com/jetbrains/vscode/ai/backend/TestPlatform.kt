package com.jetbrains.vscode.ai.backend

import com.intellij.ml.llm.activation.platform.initPlatformAccess
import com.jetbrains.vscode.ai.backend.services.licensing.activation.PlatformAccess
import org.springframework.context.support.GenericApplicationContext

/** Gives the classes that log through the platform access what the container builders give them. */
fun ensurePlatformAccess() = initPlatformAccess(PlatformAccess(GenericApplicationContext()))
